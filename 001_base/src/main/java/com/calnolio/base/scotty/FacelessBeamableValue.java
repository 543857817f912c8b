/*
 * Declares an abstract beamable value type with no fields of its own, registered under vendor id
 * 779 and class id 3707.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * @see    DeeplyImmutableBeamableValue
 */
public abstract class FacelessBeamableValue extends DeeplyImmutableBeamableValue
{
    protected FacelessBeamableValue() { }
    protected FacelessBeamableValue(BeamableObjectReader reader)
            throws IOException { super(reader); }

    public static final BeamInfo<FacelessBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(FacelessBeamableValue.class,
            779, 3707);
}
