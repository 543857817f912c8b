package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * Special abstract super class which you should use for DeeplyImmutable entities which are entirely beamable.
 */
public abstract class DeeplyImmutableBeamableValue extends BeamableValue implements DeeplyImmutableBeamable {

    public static final BeamInfo<DeeplyImmutableBeamableValue> BEAM_INFO =
            BeamInfo.ofAbstract(DeeplyImmutableBeamableValue.class, 779, 3705);

    /**
     * For subclasses which hand the jar new instances.
     * DO <em>NOT</em> REFACTOR INTO CONSTRUCTORS WITH PARAMETERS!!
     */
    protected DeeplyImmutableBeamableValue() {
    }

    /**
     * For Scotty jar usage only.
     */
    protected DeeplyImmutableBeamableValue(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

}
