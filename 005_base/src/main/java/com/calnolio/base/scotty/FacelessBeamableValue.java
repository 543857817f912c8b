/*
 * Abstract base for beamable values with no public members of their own; it only forwards its two
 * constructors to DeeplyImmutableBeamableValue and registers an abstract BeamInfo.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * Base class for {@link BeamableValue}s that have no public API.
 */
public abstract class FacelessBeamableValue
        extends DeeplyImmutableBeamableValue {
    protected FacelessBeamableValue() {
        super();
    }

    /**
     * The reader is handed straight to the parent, and this level reads nothing of its own.
     */
    protected FacelessBeamableValue(BeamableObjectReader reader)
            throws IOException {
        super(reader);
    }

    public static final BeamInfo<FacelessBeamableValue> BEAM_INFO =
            BeamInfo.ofAbstract(
                    FacelessBeamableValue.class,
                    779,
                    3707
            );
}
