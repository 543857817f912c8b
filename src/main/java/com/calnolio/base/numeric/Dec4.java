/*
 * Fixed-point number with four decimal places, held as a long scaled by 10000 in AbstractDec and
 * serialized as a particle under group 779, type 3418. of(long) takes the scaled value directly,
 * and of(double) converts it. Both share ZERO and validate new instances, while read goes through
 * fromRaw and validates via the reader.
 */
package com.calnolio.base.numeric;

import com.calnolio.base.numeric._internal.AbstractDec;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Factory;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

/**
 * @see Numerics#round(double)
 */
public final class Dec4 extends AbstractDec {
    public static final BeamInfo<Dec4> BEAM_INFO = BeamInfo.ofParticle(Dec4.class, 779, 3418);
    public static final Dec4 ZERO = new Dec4(0);
    
    public static Dec4 of(final long raw) {
        return raw == 0 ? ZERO : new Dec4(raw);
    }
    
    public static Dec4 of(final double value) {
        // Rounds to four decimals, multiplies by 10000, then rounds again to a long so that float
        // error in the product cannot leak in; 0.0625 becomes raw 625.
        return value == 0 ? ZERO : new Dec4(Numerics.round(Numerics.round(value, 4) * 10_000));
    }
    
    private Dec4(long m) {
        super(m);
        BEAM_INFO.validate(this);
    }
    
    @NoSuperJava
    private Dec4(long m, boolean b) {
        super(m, b);
    }
    
    @Factory
    private static Dec4 fromRaw(final long m) {
        // Uses the non-validating constructor, and read validates through the reader instead.
        return m == 0 ? ZERO : new Dec4(m, true);
    }
    
    static Dec4 read(BeamableParticleReader reader) throws IOException {
        final Dec4 v = Dec4.fromRaw(reader.readLong());
        reader.validate(v, BEAM_INFO);
        return v;
    }
    
    static void write(Dec4 v, BeamableParticleWriter writer) throws IOException {
        AbstractDec.$write(v, writer);
    }
    
    @Override
    public final int decimals() {
        return 4;
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
