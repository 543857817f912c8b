/*
 * Wraps a byte as a single-value particle, beam group 779, type 3365, serialized as one byte. of
 * serves callers and validates each new instance in its constructor. read builds through fromRaw
 * with the non-validating constructor and then validates through the reader. Both paths return the
 * shared ZERO for a zero byte, so zero values share one instance.
 */
package com.calnolio.base.numeric;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.Factory;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

public final class Int1 extends BeamableParticle {
    public static final BeamInfo<Int1> BEAM_INFO = BeamInfo.ofParticle(Int1.class, 779, 3365);
    /**
     * The cast is needed because the constructor takes a byte and 0 is an int literal.
     */
    public static final Int1 ZERO = new Int1((byte) 0);
    public static Int1 of(final byte v) {
        return v == 0 ? ZERO : new Int1(v);
    }

    public final byte value;

    private Int1(final byte value) {
        this.value = value;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private Int1(final byte value, boolean b) {
        this.value = value;
    }

    @Factory
    private static Int1 fromRaw(final byte value) {
        // Skips BEAM_INFO.validate, and read calls reader.validate on the result right after.
        return value == 0 ? ZERO : new Int1(value, true);
    }

    static Int1 read(final BeamableParticleReader reader) throws IOException {
        final Int1 i = fromRaw(reader.readByte());
        reader.validate(i, BEAM_INFO);
        return i;
    }

    static void write(final Int1 v, final BeamableParticleWriter writer) throws IOException {
        // Writes the single byte that read takes back through readByte.
        writer.writeByte(v.value);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    @Override
    public boolean equals(final Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;
        Int1 other = (Int1) obj;
        // Compares the byte values, matching hashCode, which hashes the same value.
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
