/*
 * Holds an immutable proxy configuration: a proxy type, an optional host, user name and password,
 * and whether local addresses bypass the proxy. Instances are built through the of() factories or
 * read back by the reader constructor, and both paths finish with BEAM_INFO validation. writeTo()
 * and the reader constructor must handle the five values in the same order, and equality and
 * hashing compare all five. NO_PROXY and USE_BROWSER are shared preset instances that carry no
 * host or credentials.
 */
package com.calnolio.base.misc;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.string.Text;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Proxy settings.
 */
public final class ProxySettings extends FacelessBeamableValue {

    /**
     * Must stay above the preset constants below, because their construction calls
     * BEAM_INFO.validate and static fields initialize in textual order. The added entry pairs the
     * name bypassForLocalAddresses with a function that yields true.
     */
    public static final BeamInfo<ProxySettings> BEAM_INFO =
            BeamInfo.of(ProxySettings.class, 779, 2292)
                    .added("bypassForLocalAddresses", access -> true)
                    .build();

    public static final ProxySettings NO_PROXY = ProxySettings.of(Type.NO_PROXY, null, null, null, true);
    public static final ProxySettings USE_BROWSER = ProxySettings.of(Type.BROWSER_SETTINGS, null, null, null, true);

    @NotNull
    public final Type type;
    @Nullable
    public final Text host;
    @Nullable
    public final Text userName;
    @Nullable
    public final Password password;
    @Since(1)
    public final boolean bypassLocalAddresses;

    /**
     * Keeps the four-argument form working by defaulting bypassLocalAddresses to true, the same
     * value the presets use.
     */
    @Deprecated(forRemoval = true)
    public static ProxySettings of(@NotNull Type type, @Nullable Text host, @Nullable Text userName, @Nullable Password password) {
        return of(type, host, userName, password, true);
    }

    public static ProxySettings of(@NotNull Type type, @Nullable Text host, @Nullable Text userName, @Nullable Password password, boolean bypassLocalAddresses) {
        return new ProxySettings(type, host, userName, password, bypassLocalAddresses);
    }

    @NoSuperJava
    private ProxySettings(@NotNull Type type, @Nullable Text host, @Nullable Text userName, @Nullable Password password, boolean bypassLocalAddresses) {
        this.type = type;
        this.host = host;
        this.userName = userName;
        this.password = password;
        this.bypassLocalAddresses = bypassLocalAddresses;
        BEAM_INFO.validate(this);
    }

    /**
     * Beamable de-serialization constructor.
     *
     * @param reader Reader to read data from.
     * @throws IOException Pass through from the readers.
     */
    @NoSuperJava
    /* Package-protected */ ProxySettings(BeamableObjectReader reader) throws IOException {
        super(reader);
        // After the reader is positioned at "type", values are read by position in this order:
        // type, host, user name, password, then the flag, which is the order writeTo emits.
        // Changing either side alone misaligns every later value. Host, user name and password may
        // be absent and then come back as null.
        ValueReader v = reader.position("type");
        type = v.readBeamable(Type.class);
        host = v.readNullable(vv -> vv.readBeamableParticle(Text.BEAM_INFO));
        userName = v.readNullable(vv -> vv.readBeamableParticle(Text.BEAM_INFO));
        password = v.readNullable(vv -> vv.readBeamable(Password.class));
        bypassLocalAddresses = v.readBoolean();
        reader.validate(this, BEAM_INFO);
    }

    /**
     * {@link #ProxySettings(BeamableObjectReader)} counter part.
     *
     * @param proxySettings TS object.
     * @param writer        Writer to write data to.
     * @throws IOException Pass through from the writers.
     */
    @NoSuperJava
    /* Package-protected */static void writeTo(ProxySettings proxySettings, ValueWriter writer) throws IOException {
        // Writes the fields in the sequence the reader constructor expects; keep both in step when
        // adding a field.
        writer.writeBeamable(proxySettings.type)
                .writeBeamableParticle(proxySettings.host)
                .writeBeamableParticle(proxySettings.userName)
                .writeBeamable(proxySettings.password)
                .writeBoolean(proxySettings.bypassLocalAddresses);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProxySettings that = (ProxySettings) o;
        // Type constants are compared by identity, which is sufficient for enums; the nullable
        // fields go through Objects.equals so that two nulls match.
        return type == that.type &&
                Objects.equals(host, that.host) &&
                Objects.equals(userName, that.userName) &&
                Objects.equals(password, that.password) &&
                Objects.equals(bypassLocalAddresses, that.bypassLocalAddresses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, host, userName, password, bypassLocalAddresses);
    }

    public enum Type implements BeamableEnum {

        SOFTWARE_MANAGER_SETTINGS,
        BROWSER_SETTINGS,
        NO_PROXY,
        INDIVIDUAL;

        /**
         * Each renamed entry pairs an alternative name, such as "NoProxy", with the constant it
         * denotes.
         */
        public static final BeamInfo<Type> BEAM_INFO =
                BeamInfo.ofEnum(ProxySettings.Type.class, 779, 2233)
                        .renamed("LNSwMgrSettings", "SOFTWARE_MANAGER_SETTINGS")
                        .renamed("BrowserSettings", "BROWSER_SETTINGS")
                        .renamed("NoProxy", "NO_PROXY")
                        .renamed("Individual", "INDIVIDUAL")
                        .build();

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }
    }

}
