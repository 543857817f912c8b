/*
 * Holds an encoded RSA private key as SecretKey bytes of no fixed length. KeyPair2048 fills it
 * from the JCA key's getEncoded() output. Beaming goes through SecretKey.$write, and both
 * constructors validate against BEAM_INFO.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.crypto._internal.SecretKey;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class PrivateKey2048 extends SecretKey {

    //////////////
    // Constants

    public static final BeamInfo<PrivateKey2048> BEAM_INFO = BeamInfo.of(PrivateKey2048.class, 779, 2212);


    /////////////////////
    // Static Interface

    public static PrivateKey2048 of(byte @NotNull [] bytes) {
        // The byte array is passed to SecretKey without a length check here.
        return new PrivateKey2048(bytes);
    }


    /////////////////////
    // Ctors, Initializers

    private PrivateKey2048(byte[] secret) {
        super(secret);
        BEAM_INFO.validate(this);
    }

    PrivateKey2048(BeamableObjectReader reader) throws IOException {
        super(reader);
        reader.validate(this, BEAM_INFO);
    }


    //////////////////////////////////
    // Static Methods (friend-only)

    static void writeBeam(PrivateKey2048 v, ValueWriter w) throws IOException {
        // SecretKey writes all of the state, as it does for Key128.
        SecretKey.$write(v, w);
    }


    /////////////////////
    // Implementation

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override protected int expectedLength() {
        // Returns -1 instead of a byte count. Encoded private keys do not have a constant length
        // like Key128's 16.
        return -1;
    }
}
