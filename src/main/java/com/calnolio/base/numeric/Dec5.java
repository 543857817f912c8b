/*
 * Fixed-point number with five decimal places, held as a long scaled by 100000 in AbstractDec and
 * serialized as a particle under group 779, type 3419. of(long) takes the scaled value directly,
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
public final class Dec5 extends AbstractDec {
    public static final BeamInfo<Dec5> BEAM_INFO = BeamInfo.ofParticle(Dec5.class, 779, 3419);
    public static final Dec5 ZERO = new Dec5(0);
    
    public static Dec5 of(final long raw) {
        return raw == 0 ? ZERO : new Dec5(raw);
    }
    
    public static Dec5 of(final double value) {
        // Rounds to five decimals, multiplies by 100000, then rounds again to a long so that float
        // error in the product cannot leak in; 0.03125 becomes raw 3125.
        return value == 0 ? ZERO : new Dec5(Numerics.round(Numerics.round(value, 5) * 100_000));
    }
    
    private Dec5(long m) {
        super(m);
        BEAM_INFO.validate(this);
    }
    
    @NoSuperJava
    private Dec5(long m, boolean b) {
        super(m, b);
    }
    
    @Factory
    private static Dec5 fromRaw(final long m) {
        // Uses the non-validating constructor, and read validates through the reader instead.
        return m == 0 ? ZERO : new Dec5(m, true);
    }
    
    static Dec5 read(BeamableParticleReader reader) throws IOException {
        final Dec5 v = Dec5.fromRaw(reader.readLong());
        reader.validate(v, BEAM_INFO);
        return v;
    }
    
    static void write(Dec5 v, BeamableParticleWriter writer) throws IOException {
        AbstractDec.$write(v, writer);
    }
    
    @Override
    public final int decimals() {
        return 5;
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
