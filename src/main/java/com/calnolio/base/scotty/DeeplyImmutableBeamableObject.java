package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * A guarantee that any entity transitively referenced by that object is beamable.
 */
public abstract class DeeplyImmutableBeamableObject extends BeamableObject implements DeeplyImmutableBeamable {

    public static final BeamInfo<DeeplyImmutableBeamableObject> BEAM_INFO =
            BeamInfo.ofAbstract(DeeplyImmutableBeamableObject.class, 779, 4843);

    /**
     * For subclasses which hand the jar new instances.
     * DO <em>NOT</em> REFACTOR INTO CONSTRUCTORS WITH PARAMETERS!!
     */
    protected DeeplyImmutableBeamableObject() {
    }

    /**
     * For Scotty jar usage only.
     */
    protected DeeplyImmutableBeamableObject(BeamableObjectReader reader) throws IOException {
        super(reader);
    }
}
