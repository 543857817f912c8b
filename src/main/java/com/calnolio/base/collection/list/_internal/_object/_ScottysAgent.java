/*
 * Registers the eight list types of beam group 779 with ScottysAgent. getManagedBeamIds lists the
 * ids this agent answers for, and load maps one such id back to a BeamableDef. The id list and the
 * switch in load must stay in step: an id missing from the list is never offered, and an id
 * missing from the switch resolves to null. The concrete types register a typed write method,
 * while the others name a superclass id.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

    /**
     * Each id packs group 779 with a type number through ScottysAgent.beamId, and load undoes this
     * with splitBeamId.
     */
    @Override public long @NotNull [] getManagedBeamIds() {
        return new long[] {
            ScottysAgent.beamId(779, 3494),
            ScottysAgent.beamId(779, 4691),
            ScottysAgent.beamId(779, 4692),
            ScottysAgent.beamId(779, 4693),
            ScottysAgent.beamId(779, 4694),
            ScottysAgent.beamId(779, 4778),
            ScottysAgent.beamId(779, 4779),
            ScottysAgent.beamId(779, 4788)
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(final long beamIdValue) {
        // ids[0] holds the group and ids[1] the type number, in the order beamId took them.
        final int[] ids = ScottysAgent.splitBeamId(beamIdValue);
        final int beamGroupId = ids[0];
        final int typeId = ids[1];

        // A group other than 779, or a type within it that is not listed, yields null, meaning
        // this agent has no definition for that id.
        switch (beamGroupId) {
            case 779:
                switch (typeId) {
                    case 3494:
                        // ListChangeEventReplicationImpl, ArrayIList, SingletonIList, EmptyIList
                        // and WListImpl each register their name together with a typed write
                        // method.
                        return ScottysAgent.register(
                            ListChangeEventReplicationImpl.BEAM_INFO,
                            "ListChangeEventReplicationImpl"
                        ).writeTyped(ListChangeEventReplicationImpl::write);

                    case 4691:
                        return ScottysAgent.register(
                            ArrayIList.BEAM_INFO,
                            "ArrayIList"
                        ).writeTyped(ArrayIList::writeElements);

                    case 4692:
                        return ScottysAgent.register(
                            SingletonIList.BEAM_INFO,
                            "SingletonIList"
                        ).writeTyped(SingletonIList::writeElement);

                    case 4693:
                        return ScottysAgent.register(
                            EmptyIList.BEAM_INFO,
                            "EmptyIList"
                        ).writeTyped(EmptyIList::writeElements);

                    case 4694:
                        return ScottysAgent.register(
                            WListImpl.BEAM_INFO,
                            "WListImpl"
                        ).writeTyped(WListImpl::$write);

                    case 4778:
                        // ListImpl, InternalList and AbstractRList register only a superclass id.
                        // This forms the chain InternalList to ListImpl to
                        // InternalIterableCollection, while AbstractRList points at
                        // PersistentBeamableValue.
                        return ScottysAgent.register(
                            ListImpl.BEAM_INFO,
                            "ListImpl"
                        ).superClass(InternalIterableCollection.BEAM_INFO.beamId());

                    case 4779:
                        return ScottysAgent.register(
                            InternalList.BEAM_INFO,
                            "InternalList"
                        ).superClass(ListImpl.BEAM_INFO.beamId());

                    case 4788:
                        return ScottysAgent.register(
                            AbstractRList.BEAM_INFO,
                            "AbstractRList"
                        ).superClass(PersistentBeamableValue.BEAM_INFO.beamId());

                    default: return null;
                }

            default: return null;
        }
    }
}
