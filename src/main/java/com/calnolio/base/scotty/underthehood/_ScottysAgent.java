/*
 * Registers the four persistent base types of beam group 779. `getManagedBeamIds` advertises their
 * combined ids, and `load` splits an id back into group and type, returning a definition for a
 * known pair or null for any other. Each definition adds a transient "$oid" field and names the
 * matching non-persistent class as its superclass.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.DeeplyImmutableBeamableObject;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

	@Override
	public long @NotNull [] getManagedBeamIds() {
		// Each id packs group and type through `ScottysAgent.beamId`. `load` must handle exactly
		// these four pairs.
		return new long[] { ScottysAgent.beamId(779, 3852), ScottysAgent.beamId(779, 3856), ScottysAgent.beamId(779, 3855), ScottysAgent.beamId(779, 4844) };
	}

	@Override
	public @Nullable BeamableDef<?> load(long beamId) {
		// Index 0 is the group and index 1 is the type, the inverse of `beamId`.
		int[] splitBeamId = ScottysAgent.splitBeamId(beamId);
		int beamGroupId = splitBeamId[0];
		int typeId = splitBeamId[1];
		return switch (beamGroupId) {
		case 779 -> switch (typeId) {
		case 3852 -> ScottysAgent.register(PersistentBeamableObject.BEAM_INFO, "PersistentBeamableObject") //
				.transientField("$oid") //
				.superClass(BeamableObject.BEAM_INFO.beamId());

		case 3855 -> ScottysAgent.register(PersistentDeeplyImmutableBeamableValue.BEAM_INFO, "PersistentDeeplyImmutableBeamableValue") //
				.transientField("$oid") //
				.superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId());

		case 3856 -> ScottysAgent.register(PersistentBeamableValue.BEAM_INFO, "PersistentBeamableValue") //
				.transientField("$oid") //
				.superClass(BeamableValue.BEAM_INFO.beamId());

		// Matches the `BEAM_INFO` pair declared in `PersistentDeeplyImmutableBeamableObject`.
		case 4844 -> ScottysAgent.register(PersistentDeeplyImmutableBeamableObject.BEAM_INFO, "PersistentDeeplyImmutableBeamableObject") //
				.transientField("$oid") //
				.superClass(DeeplyImmutableBeamableObject.BEAM_INFO.beamId());

		// An unknown type inside group 779 yields null, as does any other group below.
		default -> null;
		};

		default -> null;
		};
	}
}
