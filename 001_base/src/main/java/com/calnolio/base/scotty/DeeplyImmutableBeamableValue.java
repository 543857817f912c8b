package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/** <p> Abstract base class for all Beamable Values that are <i>deeply immutable</i>. </p>
 *  @see DeeplyImmutableBeamableObject */
public abstract class DeeplyImmutableBeamableValue extends BeamableValue implements DeeplyImmutableBeamable
{
    protected DeeplyImmutableBeamableValue() { }
    protected DeeplyImmutableBeamableValue(BeamableObjectReader reader)
            throws IOException { super(reader); }

    public static final BeamInfo<DeeplyImmutableBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(DeeplyImmutableBeamableValue.class,
            779, 3705);
}
