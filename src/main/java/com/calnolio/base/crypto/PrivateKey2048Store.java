/*
 * Saves a PrivateKey2048 together with its int cryptoHint to a random-access byte tunnel, and
 * loads it back. Writing stacks tunnels from the host up: a typed tunnel with a fixed id, a named
 * tunnel keyed by the password, an encrypted tunnel from a CryptoFactory, and a particle tunnel
 * that the Scotty transporter writes into. Reading builds the same stack with read counterparts.
 * It uses a CryptoFactory.Lookup instead of a factory, so the reader does not need to know the
 * factory in advance. The BEAM_INFO check rejects a cryptoHint of 0 both on construction and after
 * reading.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PrivateKey2048Store extends DeeplyImmutableBeamableValue {

    /**
     * read and write must use the same id for a stored key to load.
     */
    private static final int tunnelTypeId = 15;

    public static final BeamInfo<PrivateKey2048Store> BEAM_INFO =
            BeamInfo.of(PrivateKey2048Store.class, 779, 2241)
                    .check(v -> v.cryptoHint != 0 ? null : "cryptoHint must not be 0")
                    .build();

    /**
     * There is no check beyond BEAM_INFO, so a cryptoHint of 0 fails validation in the
     * constructor.
     */
    public static PrivateKey2048Store of(PrivateKey2048 privateKey,int cryptoHint) {

        return new PrivateKey2048Store(privateKey,cryptoHint);
    }

    public static PrivateKey2048Store read(
            @NotNull RRandomAccessByteTunnel host,
            @NotNull String password,
            @NotNull CryptoFactory.Lookup cryptoLookup) throws IOException {
        // The layers are nested in the same order as in write, and they must stay that way.
        // try-with-resources closes the outer particle tunnel even when materializing fails.
        try(RParticleTunnel tunnel = ParticleTunnels.read(
                EncryptedTunnels.read(cryptoLookup,
                NamedTunnels.read(password,
                TypedTunnels.read(tunnelTypeId, host))))) {
            return Scotty.newMaterializer(tunnel).materializeObjectGraph(PrivateKey2048Store.class);
        }
    }

    public final PrivateKey2048 privateKey;
    /**
     * This value is stored next to the key. Nothing here ties it to the cryptoHint() of the
     * factory passed to write.
     */
    public final int cryptoHint;

    private PrivateKey2048Store(PrivateKey2048 privateKey, int cryptoHint) {
        this.privateKey = privateKey;
        this.cryptoHint = cryptoHint;
        BEAM_INFO.validate(this);
    }

    PrivateKey2048Store(BeamableObjectReader reader) throws IOException {
        super(reader);
        ValueReader breader = reader.position("privateKey");
        this.privateKey = breader.readBeamable(PrivateKey2048.class);
        // The int is read after the key, on the same positioned reader, which matches the order in
        // writeBeam.
        this.cryptoHint = breader.readInt();
        reader.validate(this, BEAM_INFO);
    }

    static void writeBeam(PrivateKey2048Store v, ValueWriter w) throws IOException {
        w.writeBeamable(v.privateKey).writeInt(v.cryptoHint);
    }

    public void write(
            @NotNull WRandomAccessByteTunnel host,
            @NotNull String password,
            @NotNull CryptoFactory cryptoFactory) throws IOException {
        // Transporter version V9 with BINARY encoding is fixed here. Closing the transporter at
        // the end of the try block finishes the chain of tunnels.
        try(Transporter transporter =
                    Scotty.newTransporter(TransporterSettings.Version.V9, TransporterSettings.Encoding.BINARY,
                    ParticleTunnels.write(
                    EncryptedTunnels.create(cryptoFactory,
                    NamedTunnels.create(password,
                    TypedTunnels.create(tunnelTypeId, host)))))) {
            transporter.beamObjectGraph(this);
        }
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        PrivateKey2048Store v = (PrivateKey2048Store) o;
        if(!Objects.equals(this.privateKey, v.privateKey))
            return false;
        // Equal only when both the key and the hint match.
        return this.cryptoHint == v.cryptoHint;
    }

    @Override public int hashCode() {
        return Objects.hash(this.privateKey, this.cryptoHint);
    }
}
