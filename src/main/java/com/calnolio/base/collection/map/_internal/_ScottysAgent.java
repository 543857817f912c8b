/*
 * Tells the framework which beam ids this package handles and, for each id, registers the matching
 * map class's BEAM_INFO under a readable name. A registration adds either a write function for the
 * class's contents or the id of its super class. load first splits an id into its group and name
 * parts, then picks the registration by name.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class _ScottysAgent implements ScottysAgent {

	@Override
	public long @NotNull [] getManagedBeamIds() {
		// Keep this list in step with the cases in load: an id listed here but missing there makes
		// load return null.
		return new long[] {
			ScottysAgent.beamId(779, 3637),
			ScottysAgent.beamId(779, 4729),
			ScottysAgent.beamId(779, 4730),
			ScottysAgent.beamId(779, 4732),
			ScottysAgent.beamId(779, 4733),
			ScottysAgent.beamId(779, 4734),
			ScottysAgent.beamId(779, 4735),
			ScottysAgent.beamId(779, 4774),
			ScottysAgent.beamId(779, 4775),
			ScottysAgent.beamId(779, 4781),
		};
	}


	@Override
	public @Nullable BeamableDef<?> load(long beamId) {
		// Index 0 holds the group and index 1 the name within the group.
		int[] splitBeamId = ScottysAgent.splitBeamId(beamId);
		int beamGroup = splitBeamId[0];
		int beamName  = splitBeamId[1];
		
		// Ids from any other group fall through to null.
		if (beamGroup == 779)
			switch(beamName) {
			case 3637: return ScottysAgent.register(MapChangeEventReplicationImpl.BEAM_INFO, "MapChangeEventReplicationImpl").writeTyped(MapChangeEventReplicationImpl::write);
			case 4729: return ScottysAgent.register(HashIMap.BEAM_INFO, "HashIMap").writeTyped(HashIMap::writeEntries);
			case 4730: return ScottysAgent.register(HashILinkedMap.BEAM_INFO, "HashILinkedMap").writeTyped(HashILinkedMap::writeEntries);
			case 4732: return ScottysAgent.register(WLinkedMapImpl.BEAM_INFO, "WLinkedMapImpl").writeTyped(WLinkedMapImpl::$write);
			case 4733: return ScottysAgent.register(WMapImpl.BEAM_INFO, "WMapImpl").writeTyped(WMapImpl::$write);
			case 4734: return ScottysAgent.register(EmptyILinkedMap.BEAM_INFO, "EmptyILinkedMap").writeTyped(EmptyILinkedMap::writeEntries);
			case 4735: return ScottysAgent.register(EmptyIMap.BEAM_INFO, "EmptyIMap").writeTyped(EmptyIMap::writeEntries);
			// These three register a super class id instead of a write function. Together they
			// form the chain MapImpl to InternalIterableCollection, InternalMap to MapImpl, and
			// AbstractRMap to PersistentBeamableValue.
			case 4774: return ScottysAgent.register(MapImpl.BEAM_INFO, "MapImpl").superClass(InternalIterableCollection.BEAM_INFO.beamId());
			case 4775: return ScottysAgent.register(InternalMap.BEAM_INFO, "InternalMap").superClass(MapImpl.BEAM_INFO.beamId());
			case 4781: return ScottysAgent.register(AbstractRMap.BEAM_INFO, "AbstractRMap").superClass(PersistentBeamableValue.BEAM_INFO.beamId());
			}

		// Reached for any other group, or for a name in group 779 that has no case.
		return null;
	}
}
