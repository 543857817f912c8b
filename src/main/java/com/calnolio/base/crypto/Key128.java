/*
 * Wraps a 16-byte symmetric key in SecretKey, which holds the secret and does the beaming. Each
 * constructor validates against BEAM_INFO after SecretKey has taken the bytes. The length rule
 * comes from expectedLength(). CryptoFactory.ofAes128 reads the secret from this type.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.crypto._internal.InternalCryptoSugar;
import com.calnolio.base.crypto._internal.SecretKey;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class Key128 extends SecretKey {

    //////////////
    // Constants

    public static final BeamInfo<Key128> BEAM_INFO = BeamInfo.of(Key128.class, 779, 2211);

    public static final int LENGTH = 16;


    /////////////////////
    // Static Interface

    public static Key128 ofRandom() {
        // The key is drawn from the same secure random helper that InitializationVector128 uses.
        return new Key128(InternalCryptoSugar.secureRandomBytes(LENGTH));
    }

    public static Key128 of(byte @NotNull [] bytes) {
        // The array goes straight to SecretKey. It is not checked here apart from the validation
        // in the constructor.
        return new Key128(bytes);
    }


    /////////////////////
    // Ctors, Initializers

    private Key128(byte[] secret) {
        super(secret);
        BEAM_INFO.validate(this);
    }

    Key128(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }


    //////////////////////////////////
    // Static Methods (friend-only)

    static void writeBeam(Key128 v, ValueWriter w) throws IOException {
        // SecretKey writes the whole value, so Key128 adds no fields of its own.
        SecretKey.$write(v, w);
    }


    /////////////////////
    // Implementation

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override protected int expectedLength() {
        // SecretKey uses this to check key length, so a Key128 always holds 16 bytes.
        return LENGTH;
    }
}
