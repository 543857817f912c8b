/*
 * Registration hook that tells the persistence layer about five types: the three list classes
 * above, the abstract base and WDoubleListImpl. getManagedBeamIds lists their ids, each built from
 * group 779 and a type number. load splits an id back into group and type numbers and registers
 * the matching class's BeamInfo under its simple name, along with its writeContent method.
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[]{
                ScottysAgent.beamId(779, 0x1261),
                ScottysAgent.beamId(779, 0x1262),
                ScottysAgent.beamId(779, 0x1263),
                ScottysAgent.beamId(779, 0x1260),
                ScottysAgent.beamId(779, 0x12b1),
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        var ids = ScottysAgent.splitBeamId(beamId);
        var groupNumber = ids[0];
        var typeNumber = ids[1];
        // Any other group, or a type number not listed in this group, falls through to null.
        if (groupNumber == 779) {
            switch (typeNumber) {
                case 0x1261:
                    return ScottysAgent.register(ArrayIDoubleList.BEAM_INFO, "ArrayIDoubleList").write(ArrayIDoubleList::writeContent);
                case 0x1262:
                    return ScottysAgent.register(EmptyIDoubleList.BEAM_INFO, "EmptyIDoubleList").write(EmptyIDoubleList::writeContent);
                case 0x1263:
                    return ScottysAgent.register(SingletonIDoubleList.BEAM_INFO, "SingletonIDoubleList").write(SingletonIDoubleList::writeContent);
                case 0x1260:
                    return ScottysAgent.register(WDoubleListImpl.BEAM_INFO, "WDoubleListImpl").write(WDoubleListImpl::writeContent);
                case 0x12b1:
                    // The abstract base has no content writer, so it is registered with
                    // PersistentBeamableValue's id as its superclass instead; 0x12b1 here is the
                    // same number as 0x12B1 in its BEAM_INFO.
                    return ScottysAgent.register(AbstractRDoubleList.BEAM_INFO, "AbstractRDoubleList").superClass(PersistentBeamableValue.BEAM_INFO.beamId());
                default:
                    break;
            }
        }
        return null;
    }
}
