/*
 * Abstract base for beamable values that are also DeeplyImmutableBeamable; both constructors only
 * defer to BeamableValue.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableObjectReader;

import java.io.IOException;

/**
 * @see DeeplyImmutableBeamable
 */
public abstract class DeeplyImmutableBeamableValue extends BeamableValue implements DeeplyImmutableBeamable {

	protected DeeplyImmutableBeamableValue() {}
	protected DeeplyImmutableBeamableValue(BeamableObjectReader _reader) throws IOException {
		super(_reader);
	}
	
	/**
	 * Abstract beam registration for this type, built from the class and two fixed ids.
	 */
	public final static BeamInfo<DeeplyImmutableBeamableValue> BEAM_INFO = BeamInfo.ofAbstract(DeeplyImmutableBeamableValue.class, 0x30B, 0xE79);

}
