/*
 * Holds a map from integer crypto hints to 2048-bit public keys and acts as a Verifier.Lookup that
 * turns a hint into an RSA verifier. Stores are persisted with Scotty. The write method stacks a
 * typed tunnel, a named tunnel, an encrypting tunnel and a particle tunnel over the plain output.
 * The read method unwraps the same layers in the same order, so the tunnel type, name and crypto
 * setup must match for a store to be read back. writeKeys and the reader constructor are the field
 * hooks that _ScottysAgent registers for object 2238.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted.EncryptedTunnels;
import com.calnolio.base.io.named.NamedTunnels;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.typed.TypedTunnels;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.Transporter;
import com.calnolio.base.scotty.TransporterSettings;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PublicKey2048Store extends FacelessBeamableValue implements Verifier.Lookup {

    /**
     * The pair 779/2238 is the same one _ScottysAgent lists and dispatches to this class's reader
     * and writeKeys.
     */
    public static final BeamInfo<PublicKey2048Store> BEAM_INFO = BeamInfo.of(PublicKey2048Store.class, 779, 2238);

    public static PublicKey2048Store of(IMap<Integer, PublicKey2048> keys) {
        return new PublicKey2048Store(keys);
    }

    /**
     * Unwraps the layers in the reverse of write's nesting and materializes one object graph. The
     * try-with-resources closes the particle tunnel, and with it the wrapped tunnels, once the
     * store is built.
     */
    public static PublicKey2048Store read(@NotNull RRandomAccessByteTunnel ciphered, @NotNull String name,
            @NotNull CryptoFactory.Lookup crypto) throws IOException {
        try (RParticleTunnel decrypted =
                ParticleTunnels.read(EncryptedTunnels.read(crypto, NamedTunnels.read(name, TypedTunnels.read(TUNNEL_TYPE, ciphered))))) {
            return Scotty.newMaterializer(decrypted).materializeObjectGraph(PublicKey2048Store.class);
        }
    }

    /**
     * Passes one writer per generic parameter: the key as an int object, the value as a beamable.
     * This matches the readInt and readBeamable readers used by the reader constructor.
     */
    static void writeKeys(PublicKey2048Store table, ValueWriter out) throws IOException {
        out.writeBeamable(table.keys, new GenericWriter[]{(GenericWriter<Integer>) ValueWriter::writeIntObject, (GenericWriter<PublicKey2048>) ValueWriter::writeBeamable});
    }

    public void write(@NotNull WRandomAccessByteTunnel plain, @NotNull String name, @NotNull CryptoFactory crypto) throws IOException {
        try (Transporter encrypted = Scotty.newTransporter(TransporterSettings.Version.V1, TransporterSettings.Encoding.BINARY,
                ParticleTunnels.write(EncryptedTunnels.create(crypto, NamedTunnels.create(name, TypedTunnels.create(TUNNEL_TYPE, plain)))))) {
            encrypted.beamObjectGraph(this);
        }
    }

    /**
     * Both read and write pass this constant to the typed tunnel layer, so streams tagged with
     * another type belong to something else.
     */
    private static final int TUNNEL_TYPE = 9;

    private final IMap<Integer, PublicKey2048> keys;

    /**
     * Validates only after the field is set, because BEAM_INFO checks the finished instance.
     */
    private PublicKey2048Store(IMap<Integer, PublicKey2048> keys) {
        this.keys = keys;
        BEAM_INFO.validate(this);
    }

    /**
     * Reads the field registered as "map" in _ScottysAgent and then validates, so a materialized
     * store meets the same checks as one built by of.
     */
    PublicKey2048Store(BeamableObjectReader in) throws IOException {
        super(in);
        //noinspection unchecked
        keys = (IMap<Integer, PublicKey2048>) in.position("map").readBeamable(IMap.class,
                new GenericReader[]{ValueReader::readInt, reader -> reader.readBeamable(PublicKey2048.class)});
        in.validate(this, BEAM_INFO);
    }

    public boolean canHandle(int cryptoHint) {
        return keys.containsKey(cryptoHint);
    }

    /**
     * A missing hint comes out of keys.get as NoSuchElementException. It is rethrown as
     * UnknownCryptoHintException so callers only deal with IOException.
     */
    @Override
    public Verifier lookup(int cryptoHint) throws UnknownCryptoHintException {
        try {
            return Verifier.ofRsa2048(keys.get(cryptoHint));
        }
        catch (NoSuchElementException e) {
            throw new UnknownCryptoHintException(cryptoHint);
        }
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Equality and hashCode depend only on the key map.
     */
    @Override
    @NoSuperJava
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PublicKey2048Store lookup = (PublicKey2048Store) obj;
        return keys.equals(lookup.keys);
    }

    @Override
    @NoSuperJava
    public int hashCode() {
        return Objects.hash(keys);
    }
}
