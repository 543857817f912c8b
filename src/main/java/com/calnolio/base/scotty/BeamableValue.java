package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.superjava.Value;

import java.io.IOException;

public abstract class BeamableValue extends BeamableObject implements Value {

    public static final BeamInfo<BeamableValue> BEAM_INFO = BeamInfo.ofAbstract(BeamableValue.class, 779, 3704);

    /**
     * For subclasses which hand the jar new instances.
     * DO <em>NOT</em> REFACTOR INTO CONSTRUCTORS WITH PARAMETERS!!
     */
    protected BeamableValue() {
    }

    /**
     * For Scotty jar usage only.
     */
    protected BeamableValue(BeamableObjectReader reader) throws IOException {
        super(reader);
    }
}
