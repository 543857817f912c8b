/*
 * Fixed-point number with two decimal places, held as a long scaled by 100 in AbstractDec and
 * serialized as a particle under group 779, type 3149. of(long) takes the scaled value directly,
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
public final class Dec2 extends AbstractDec {
    public static final BeamInfo<Dec2> BEAM_INFO = BeamInfo.ofParticle(Dec2.class, 779, 3149);
    public static final Dec2 ZERO = new Dec2(0);
    
    public static Dec2 of(final long raw) {
        return raw == 0 ? ZERO : new Dec2(raw);
    }
    
    public static Dec2 of(final double value) {
        // Rounds to two decimals, multiplies by 100, then rounds again to a long so that float
        // error in the product cannot leak in; 1.25 becomes raw 125.
        return value == 0 ? ZERO : new Dec2(Numerics.round(Numerics.round(value, 2) * 100));
    }
    
    private Dec2(long m) {
        super(m);
        BEAM_INFO.validate(this);
    }
    
    @NoSuperJava
    private Dec2(long m, boolean b) {
        super(m, b);
    }
    
    @Factory
    private static Dec2 fromRaw(final long m) {
        // Uses the non-validating constructor, and read validates through the reader instead.
        return m == 0 ? ZERO : new Dec2(m, true);
    }
    
    static Dec2 read(BeamableParticleReader reader) throws IOException {
        final Dec2 v = Dec2.fromRaw(reader.readLong());
        reader.validate(v, BEAM_INFO);
        return v;
    }
    
    static void write(Dec2 v, BeamableParticleWriter writer) throws IOException {
        AbstractDec.$write(v, writer);
    }
    
    @Override
    public final int decimals() {
        return 2;
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
