package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.superjava.Value;

import java.io.IOException;

/**
 * Base class from which {@link BeamableObject}s may inherit that
 * are of the (big-V) <em>Value</em> variety.
 */
public abstract class BeamableValue extends BeamableObject implements Value {
    protected BeamableValue() {
        super();
    }

    protected BeamableValue(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

    public static final BeamInfo<BeamableValue> BEAM_INFO = BeamInfo.ofAbstract(
            BeamableValue.class,
            779,
            3704
    );
}
