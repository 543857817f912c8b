/*
 * Fixed-point number with no decimal places, stored as a raw long in AbstractDec and serialized as
 * a particle under group 779, type 3150. The public factories share ZERO for zero input and
 * validate each new instance in the constructor. read builds through fromRaw with the
 * non-validating constructor and then validates through the reader.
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
public final class Dec0 extends AbstractDec {
    public static final BeamInfo<Dec0> BEAM_INFO = BeamInfo.ofParticle(Dec0.class, 779, 3150);
    public static final Dec0 ZERO = new Dec0(0);
    
    public static Dec0 of(final long raw) {
        return raw == 0 ? ZERO : new Dec0(raw);
    }
    
    public static Dec0 of(final double value) {
        // The double is rounded straight to a long with no scaling, so 7.0 gives raw 7, and -0.0,
        // being == 0, returns ZERO.
        return value == 0 ? ZERO : new Dec0(Numerics.round(value));
    }
    
    private Dec0(long m) {
        super(m);
        BEAM_INFO.validate(this);
    }
    
    @NoSuperJava
    private Dec0(long m, boolean b) {
        super(m, b);
    }
    
    @Factory
    private static Dec0 fromRaw(final long m) {
        // Skips BEAM_INFO.validate, and read calls reader.validate right after construction.
        return m == 0 ? ZERO : new Dec0(m, true);
    }
    
    static Dec0 read(BeamableParticleReader reader) throws IOException {
        final Dec0 v = Dec0.fromRaw(reader.readLong());
        reader.validate(v, BEAM_INFO);
        return v;
    }
    
    static void write(Dec0 v, BeamableParticleWriter writer) throws IOException {
        AbstractDec.$write(v, writer);
    }
    
    @Override
    public final int decimals() {
        return 0;
    }
    
    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
