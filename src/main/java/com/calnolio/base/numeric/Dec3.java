/*
 * Fixed-point number with three decimal places, held as a long scaled by 1000 in AbstractDec and
 * serialized as a particle under group 779, type 3417. of(long) takes the scaled value directly,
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
public final class Dec3 extends AbstractDec {
    public static final BeamInfo<Dec3> BEAM_INFO = BeamInfo.ofParticle(Dec3.class, 779, 3417);
    public static final Dec3 ZERO = new Dec3(0);
    
    public static Dec3 of(final long raw) {
        return raw == 0 ? ZERO : new Dec3(raw);
    }
    
    public static Dec3 of(final double value) {
        // Rounds to three decimals, multiplies by 1000, then rounds again to a long so that float
        // error in the product cannot leak in; 0.125 becomes raw 125.
        return value == 0 ? ZERO : new Dec3(Numerics.round(Numerics.round(value, 3) * 1_000));
    }
    
    private Dec3(long m) {
        super(m);
        BEAM_INFO.validate(this);
    }
    
    @NoSuperJava
    private Dec3(long m, boolean b) {
        super(m, b);
    }
    
    @Factory
    private static Dec3 fromRaw(final long m) {
        // Uses the non-validating constructor, and read validates through the reader instead.
        return m == 0 ? ZERO : new Dec3(m, true);
    }
    
    static Dec3 read(BeamableParticleReader reader) throws IOException {
        final Dec3 v = Dec3.fromRaw(reader.readLong());
        reader.validate(v, BEAM_INFO);
        return v;
    }
    
    static void write(Dec3 v, BeamableParticleWriter writer) throws IOException {
        AbstractDec.$write(v, writer);
    }
    
    @Override
    public final int decimals() {
        return 3;
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
