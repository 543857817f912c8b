/*
 * Fixed-point number with one decimal place, held as a long scaled by 10 in AbstractDec and
 * serialized as a particle under group 779, type 3367. of(long) takes that scaled value directly,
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
public final class Dec1 extends AbstractDec {
    public static final BeamInfo<Dec1> BEAM_INFO = BeamInfo.ofParticle(Dec1.class, 779, 3367);
    public static final Dec1 ZERO = new Dec1(0);
    
    public static Dec1 of(final long raw) {
        return raw == 0 ? ZERO : new Dec1(raw);
    }
    
    public static Dec1 of(final double value) {
        // Rounds to one decimal, multiplies by 10, then rounds again to a long, which absorbs any
        // tiny float error in the product; 0.5 becomes raw 5.
        return value == 0 ? ZERO : new Dec1(Numerics.round(Numerics.round(value, 1) * 10));
    }
    
    private Dec1(long m) {
        super(m);
        BEAM_INFO.validate(this);
    }
    
    @NoSuperJava
    private Dec1(long m, boolean b) {
        super(m, b);
    }
    
    @Factory
    private static Dec1 fromRaw(final long m) {
        // Uses the non-validating constructor, and read validates through the reader instead.
        return m == 0 ? ZERO : new Dec1(m, true);
    }
    
    static Dec1 read(BeamableParticleReader reader) throws IOException {
        final Dec1 v = Dec1.fromRaw(reader.readLong());
        reader.validate(v, BEAM_INFO);
        return v;
    }
    
    static void write(Dec1 v, BeamableParticleWriter writer) throws IOException {
        AbstractDec.$write(v, writer);
    }
    
    @Override
    public final int decimals() {
        return 1;
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
