/*
 * Tells the beam framework which five types of group 779 it handles and builds the registration
 * for each on request. getManagedBeamIds lists those ids. load splits a requested id into group
 * and id, then returns the matching definition, or null for anything else.
 */
package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

	@Override
	public long @NotNull [] getManagedBeamIds() {
		// These five ids are the same five that load answers for.
		return new long[]{
			ScottysAgent.beamId(779, 4712),
			ScottysAgent.beamId(779, 4713),
			ScottysAgent.beamId(779, 4714),
			ScottysAgent.beamId(779, 4715),
			ScottysAgent.beamId(779, 4787)
		};
	}

	@Nullable
	@Override
	public BeamableDef<?> load(long beamId) {
		// ids[0] is the group and ids[1] the id within it.
		int[] ids = ScottysAgent.splitBeamId(beamId);
		int groupId = ids[0];
		int id = ids[1];
		if (groupId == 779) {
			switch (id) {
				case 4712: return ScottysAgent.register(
						EmptyILongList.BEAM_INFO, "EmptyILongList")
					.write(EmptyILongList::writeContent);
				case 4713: return ScottysAgent.register(
						SingletonILongList.BEAM_INFO, "SingletonILongList")
					.write(SingletonILongList::writeContent);
				case 4714: return ScottysAgent.register(
						ArrayILongList.BEAM_INFO, "ArrayILongList")
					.write(ArrayILongList::writeContent);
				case 4715: return ScottysAgent.register(
						WLongListImpl.BEAM_INFO, "WLongListImpl")
					.write(WLongListImpl::writeContent);
				// This abstract type gets no write function; it is registered only with its
				// superclass id.
				case 4787: return ScottysAgent.register(
						AbstractRLongList.BEAM_INFO, "AbstractRLongList")
					.superClass(PersistentBeamableValue.BEAM_INFO.beamId());
			}
		}
		return null;
	}
}
