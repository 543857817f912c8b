/*
 * Holds a 16-byte initialization vector as an immutable IByteList that can be beamed. Both
 * constructors run the BEAM_INFO length check after assigning bytes. ofRandom draws the bytes from
 * InternalCryptoSugar's secure random source. equals and hashCode depend on the byte contents
 * only.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.crypto._internal.InternalCryptoSugar;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class InitializationVector128 extends FacelessBeamableValue {

    //////////////
    // Constants

    public static final int LENGTH = 16;


    /////////////////////
    // Static Interface

    public static final BeamInfo<InitializationVector128> BEAM_INFO =
            BeamInfo.of(InitializationVector128.class, 779, 2215)
                    .check(v -> v.bytes.size() == LENGTH ? null : "bytes.length must be " + LENGTH + ", was " + v.bytes.size())
                    .build();

    public static InitializationVector128 ofRandom() {
        // The 16 bytes go through the constructor, so they face the same length check as any other
        // input.
        return new InitializationVector128(IByteList.of(InternalCryptoSugar.secureRandomBytes(LENGTH)));
    }

    public static InitializationVector128 of(@NotNull IByteList bytes) {
        // The list is not copied or trimmed here. A list of 15 or 17 bytes fails the BEAM_INFO
        // check in the constructor.
        return new InitializationVector128(bytes);
    }


    /////////////////////
    // Data Members

    public final IByteList bytes;


    /////////////////////////
    // Ctors, Initializers

    private @NoSuperJava InitializationVector128(IByteList bytes) {
        // bytes must be set before validate, because the check reads v.bytes.size().
        this.bytes = bytes;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava InitializationVector128(BeamableObjectReader reader) throws IOException {
        super(reader);
        // The read order must match writeBeam, which writes only the byte list.
        this.bytes = reader.position("bytes").readBeamable(IByteList.class);
        reader.validate(this, BEAM_INFO);
    }


    //////////////////////////////////
    // Static Methods (friend-only)

    @NoSuperJava static void writeBeam(InitializationVector128 v, ValueWriter w) throws IOException {
        w.writeBeamable(v.bytes);
    }


    /////////////////////
    // Implementation

    public void write(@NotNull ByteBuffer buf) {
        // ByteBuffer.put(byte[]) advances the position by 16 and throws BufferOverflowException
        // when fewer than 16 bytes remain.
        buf.put(ByteListTrojan.array(this.bytes));
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object o) {
        if(this == o)
            return true;
        // The class is final, so getClass() and instanceof give the same answer here.
        if(o == null || getClass() != o.getClass())
            return false;
        InitializationVector128 v = (InitializationVector128) o;
        return Objects.equals(this.bytes, v.bytes);
    }

    @Override public int hashCode() {
        return this.bytes.hashCode();
    }
}
