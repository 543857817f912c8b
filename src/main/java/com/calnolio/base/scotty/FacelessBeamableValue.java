/*
 * Abstract deeply immutable beamable value whose subclasses are registered beneath it in
 * _ScottysAgent; its reader constructor only passes the reader up the superclass chain.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * Do not inherit other than {@link BeamableParticle}s from this class.
 */
public abstract class FacelessBeamableValue extends DeeplyImmutableBeamableValue {

    protected FacelessBeamableValue() {
    }

    /**
     * Vendor 779 and id 3707 are the pair _ScottysAgent matches for this class.
     */
    public static final BeamInfo<FacelessBeamableValue> BEAM_INFO =
            BeamInfo.ofAbstract(FacelessBeamableValue.class, 779, 3707);

    @SuppressWarnings("unused")
    protected FacelessBeamableValue(BeamableObjectReader reader) throws IOException {
        super(reader);
    }
}
