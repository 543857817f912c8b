/*
 * Wraps an int as a single-value particle, beam group 779, type 3146, serialized as one int. of
 * serves callers and validates each new instance in its constructor. read builds through fromRaw
 * with the non-validating constructor and then validates through the reader. Both paths return the
 * shared ZERO for zero, so zero values share one instance.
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

public final class Int4 extends BeamableParticle {
    public static final BeamInfo<Int4> BEAM_INFO = BeamInfo.ofParticle(Int4.class, 779, 3146);
    public static final Int4 ZERO = new Int4(0);
    public static Int4 of(final int v) {
        return v == 0 ? ZERO : new Int4(v);
    }

    public final int value;

    private Int4(final int value) {
        this.value = value;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private Int4(final int value, boolean b) {
        this.value = value;
    }

    @Factory
    private static Int4 fromRaw(final int value) {
        // Skips BEAM_INFO.validate, and read calls reader.validate on the result right after.
        return value == 0 ? ZERO : new Int4(value, true);
    }

    static Int4 read(final BeamableParticleReader reader) throws IOException {
        final Int4 i = fromRaw(reader.readInt());
        reader.validate(i, BEAM_INFO);
        return i;
    }

    static void write(final Int4 v, final BeamableParticleWriter writer) throws IOException {
        // Writes the single int that read takes back through readInt.
        writer.writeInt(v.value);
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
        Int4 other = (Int4) obj;
        // Compares the int values, and hashCode hashes the same value, so equal instances hash
        // alike.
        return value == other.value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }
}
