/*
 * Holds an encoded public key as an immutable IByteList that can be beamed. KeyPair2048 builds it
 * from the JCA public key's getEncoded() bytes. Its BEAM_INFO has no check, so the byte list may
 * have any length. Equality and hashing use only the bytes.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class PublicKey2048 extends FacelessBeamableValue {

    public static final BeamInfo<PublicKey2048> BEAM_INFO = BeamInfo.of(PublicKey2048.class, 779, 2213);

    public static PublicKey2048 of(@NotNull IByteList bytes) {
        return new PublicKey2048(bytes);
    }

    public final IByteList bytes;

    private PublicKey2048(@NotNull IByteList bytes) {
        // validate runs with no extra check, because BEAM_INFO adds none.
        this.bytes = bytes;
        BEAM_INFO.validate(this);
    }

    PublicKey2048(BeamableObjectReader reader) throws IOException {
        super(reader);
        // bytes is the only beamed field, which matches writeBeam.
        this.bytes = reader.position("bytes").readBeamable(IByteList.class);
        reader.validate(this, BEAM_INFO);
    }


    //////////////////////////////////
    // Static Methods (friend-only)

    static void writeBeam(PublicKey2048 v, ValueWriter w) throws IOException{
        w.writeBeamable(v.bytes);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object o) {
        if(this == o)
            return true;
        // The class is final, so instanceof matches only PublicKey2048.
        if(!(o instanceof PublicKey2048))
            return false;
        PublicKey2048 v = (PublicKey2048) o;
        return Objects.equals(this.bytes, v.bytes);
    }

    @Override public int hashCode() {
        // Objects.hashCode returns 0 for a null list. For a non-null list it returns that list's
        // hashCode.
        return Objects.hashCode(this.bytes);
    }
}
