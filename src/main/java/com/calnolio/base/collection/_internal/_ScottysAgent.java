/*
 * Supplies beam definitions for two types: getManagedBeamIds lists the ids this agent handles, and
 * load builds the matching definition for an id, returning null for any id it does not recognise.
 */
package com.calnolio.base.collection._internal;

import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public final class _ScottysAgent implements ScottysAgent {
	@Override
	public long @NotNull [] getManagedBeamIds() {
		// Each id here must have a matching case in load, or that id yields null.
		return new long[]{
				ScottysAgent.beamId(779, 3809),
				ScottysAgent.beamId(779, 4772)
		};
	}

	@Override
	public @Nullable BeamableDef<?> load(long beamId) {
		int[] split = ScottysAgent.splitBeamId(beamId);
		// The split parts are matched in turn, so both numbers must match for a definition to be
		// returned.
		return switch (split[0]) {
			case 779 -> switch (split[1]) {
				// Two int fields are registered, oldRevision then newRevision, under
				// FacelessBeamableValue as superclass.
				case 3809 -> ScottysAgent.register(AbstractChangeEventReplicationImpl.BEAM_INFO, "AbstractChangeEventReplication")
						.superClass(FacelessBeamableValue.BEAM_INFO.beamId())
						.field(0, "oldRevision", Types.INT)
						.field(0, "newRevision", Types.INT);
				// Registers no fields of its own, only the BeamableCollection superclass.
				case 4772 -> ScottysAgent.register(InternalIterableCollection.BEAM_INFO, "InternalIterableCollection")
						.superClass(BeamableCollection.BEAM_INFO.beamId());
				default -> null;
			};
			default -> null;
		};
	}
}
