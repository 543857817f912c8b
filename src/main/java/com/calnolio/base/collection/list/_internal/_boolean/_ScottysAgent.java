/*
 * Tells the beam system which beam ids this package handles and how to register each one. Every id
 * is group 779 plus a local number. load splits an incoming id, matches the local number and
 * registers the class's BeamInfo under a name with its static write method. AbstractRBooleanList
 * instead gets a superclass link to PersistentBeamableValue. Ids from other groups, or unmatched
 * numbers, give null.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link ScottysAgent} for the beams of this package.
 */
public final class _ScottysAgent implements ScottysAgent {

	@Override
	public long @NotNull [] getManagedBeamIds() {
		// Each group and local pair listed here has a matching case in load.
		return new long[] {
				
// => ArrayIBooleanList
				ScottysAgent.beamId(779, 4686),

// => EmptyIBooleanList
				ScottysAgent.beamId(779, 4681),

// => SingletonBooleanList
				ScottysAgent.beamId(779, 4682),

// => WBooleanListImpl
				ScottysAgent.beamId(779, 4699),

// => AbstractRBooleanList
				ScottysAgent.beamId(779, 4783)
				
		};
	}

	@Override
	@Nullable
	public BeamableDef<?> load(long beamId) {
		// The first element is the group and the second is the local number.
		var groupIdAndBeamId = ScottysAgent.splitBeamId(beamId);
		int groupId = groupIdAndBeamId[0];
		int beamIdOnly = groupIdAndBeamId[1];
		if (groupId == 779) {
			switch (beamIdOnly) {
				
// => ArrayIBooleanList
			case 4686: return ScottysAgent.register(ArrayIBooleanList.BEAM_INFO, "ArrayIBooleanList")
						.write(ArrayIBooleanList::write);

// => EmptyIBooleanList
			case 4681: return ScottysAgent.register(EmptyIBooleanList.BEAM_INFO, "EmptyIBooleanList")
						.write(EmptyIBooleanList::write);

// => SingletonBooleanList
			case 4682: return ScottysAgent.register(SingletonBooleanList.BEAM_INFO, "SingletonIBooleanList")
						.write(SingletonBooleanList::write);

// => WBooleanListImpl
			case 4699: return ScottysAgent.register(WBooleanListImpl.BEAM_INFO, "WBooleanListImpl")
						.write(WBooleanListImpl::write);

// => AbstractRBooleanList
			case 4783: return ScottysAgent.register(AbstractRBooleanList.BEAM_INFO, "AbstractRBooleanList")
						.superClass(PersistentBeamableValue.BEAM_INFO.beamId());

				// Unmatched local numbers fall through to the null return below.
				default: break;
			}
		}
		return null;
	}
}
