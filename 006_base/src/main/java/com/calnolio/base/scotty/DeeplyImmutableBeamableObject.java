/*
 * Abstract base for beamable objects that also implement DeeplyImmutableBeamable. It adds no state
 * and passes its reader constructor on to BeamableObject.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

public abstract class DeeplyImmutableBeamableObject extends BeamableObject implements DeeplyImmutableBeamable {

	/**
	 * Registered through BeamInfo.ofAbstract with its class and two numeric identifiers.
	 */
	public static final BeamInfo<DeeplyImmutableBeamableObject> BEAM_INFO = BeamInfo.ofAbstract(
			DeeplyImmutableBeamableObject.class, 0x30b, 0x12eb);

	protected DeeplyImmutableBeamableObject() {
	}

	protected DeeplyImmutableBeamableObject(BeamableObjectReader reader) throws IOException {
		super(reader);
	}

}
