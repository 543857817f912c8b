/*
 * Holds proxy settings with host, user name and password as plain strings, together with the beam
 * definition used to read them and turn them into ProxySettings. The _internal _ScottysAgent
 * registers BEAM_INFO under group 779, type 2234, listing the four fields in the order writeTo
 * writes them and the reader constructor reads them. The convert step on BEAM_INFO maps an
 * instance to ProxySettings, wrapping present strings in Text and the password in Password.
 */
package com.calnolio.base.misc._internal;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.string.Text;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Proxy settings whose password is held as a plain string.
 * The beam info converts them to {@link com.calnolio.base.misc.ProxySettings}.
 */
final class UnsecureProxySettings extends FacelessBeamableValue {
    /**
     * Null fields stay null and only present values are wrapped. toCharArray hands Password a new
     * char array copied from the string. The last argument is true for every instance, since this
     * type has no field that could supply it.
     */
    public static final BeamInfo<UnsecureProxySettings> BEAM_INFO = BeamInfo
        .of(UnsecureProxySettings.class, 779, 2234)
        .convert(
            ProxySettings.class,
            p -> ProxySettings.of(
                p.type,
                p.host == null ? null : Text.of(p.host),
                p.userName == null ? null : Text.of(p.userName),
                p.password == null ? null : Password.of(p.password.toCharArray()),
                true
            )
        ).build();
    
    /**
     * Declared not null, unlike the other three fields, and read without readNullable.
     */
    @NotNull
    final ProxySettings.Type type;
    @Nullable
    final String host;
    @Nullable
    final String userName;
    @Nullable
    final String password;
    
    UnsecureProxySettings(
        @NotNull final ProxySettings.Type type,
        @Nullable final String host,
        @Nullable final String userName,
        @Nullable final String password
    ) {
        this.type = type;
        this.host = host;
        this.userName = userName;
        this.password = password;
        // Runs after all four fields are assigned, so validate sees the finished object.
        BEAM_INFO.validate(this);
    }
    
    /**
     * This is the constructor passed to read(...) in _ScottysAgent, and it fills the fields in
     * their declared order.
     */
    UnsecureProxySettings(BeamableObjectReader reader) throws IOException {
        super(reader);
        // The reader is positioned once at "type", and the next three reads continue from that
        // point, so their order must match writeTo and the registered field list.
        ValueReader r = reader.position("type");
        this.type = r.readBeamable(ProxySettings.Type.class);
        // readNullable lets each string field come back as null.
        this.host = r.readNullable(ValueReader::readString);
        this.userName = r.readNullable(ValueReader::readString);
        this.password = r.readNullable(ValueReader::readString);
        // Validation through the reader comes last, after every field has been read.
        reader.validate(this, BEAM_INFO);
    }
    
    /**
     * Writes type, host, userName and password in the same order the reader constructor reads
     * them.
     */
    static void writeTo(UnsecureProxySettings s, ValueWriter writer) throws IOException {
        writer.writeBeamable(s.type)
            .writeString(s.host)
            .writeString(s.userName)
            .writeString(s.password);
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UnsecureProxySettings that = (UnsecureProxySettings) o;
        // type is compared with ==, and the strings with Objects.equals, which counts two nulls as
        // equal.
        return this.type == that.type &&
            Objects.equals(this.host, that.host) &&
            Objects.equals(this.userName, that.userName) &&
            Objects.equals(this.password, that.password);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal instances get equal hashes.
        return Objects.hash(this.type, this.host, this.userName, this.password);
    }
}
