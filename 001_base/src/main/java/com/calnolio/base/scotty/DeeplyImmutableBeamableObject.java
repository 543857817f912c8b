package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * <p> Abstract base class for all Beamable Objects that are <i>deeply immutable</i>. </p>
 * @see     DeeplyImmutableBeamableValue
 */
public abstract class DeeplyImmutableBeamableObject extends BeamableObject implements DeeplyImmutableBeamable
{
    protected DeeplyImmutableBeamableObject() { }
    protected DeeplyImmutableBeamableObject(BeamableObjectReader reader)
            throws IOException { super(reader); }

    public static final BeamInfo<DeeplyImmutableBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(DeeplyImmutableBeamableObject.class,
            779, 4843);
}
