/*
 * Wraps a double as a single-value particle, beam group 779, type 3147, serialized as one double.
 * of serves callers and validates each new instance in the constructor. read builds through
 * fromRaw with the non-validating constructor and then validates through the reader. Both paths
 * return the shared ZERO for zero.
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

public final class Float8 extends BeamableParticle {
    public static final BeamInfo<Float8> BEAM_INFO = BeamInfo.ofParticle(Float8.class, 779, 3147);
    public static final Float8 ZERO = new Float8(0);
    public static Float8 of(final double v) {
        // -0.0 == 0.0 is true, so negative zero also returns ZERO and loses its sign, while NaN is
        // not zero and gets a new instance.
        return v == 0.0 ? ZERO : new Float8(v);
    }

    public final double value;

    private Float8(final double value) {
        this.value = value;
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private Float8(final double value, boolean b) {
        this.value = value;
    }

    @Factory
    private static Float8 fromRaw(final double value) {
        // Skips BEAM_INFO.validate, and read calls reader.validate on the result right after.
        return value == 0.0 ? ZERO : new Float8(value, true);
    }

    static Float8 read(final BeamableParticleReader reader) throws IOException {
        final Float8 i = fromRaw(reader.readDouble());
        reader.validate(i, BEAM_INFO);
        return i;
    }

    /**
     * Writes the double alone, which is the same value read takes back through readDouble.
     */
    static void write(final Float8 i, final BeamableParticleWriter writer) throws IOException {
        writer.writeDouble(i.value);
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
        Float8 other = (Float8) obj;
        // Double.compare makes NaN equal to NaN, where == would not.
        return Double.compare(other.value, value) == 0;
    }

    @Override
    public int hashCode() {
        // Double's hash also gives every NaN the same hash, which keeps it consistent with equals.
        return Objects.hash(value);
    }
}
