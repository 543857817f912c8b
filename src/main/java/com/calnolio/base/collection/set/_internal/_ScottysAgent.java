/*
 * Service agent for the set package's beamable types under package id 779. getManagedBeamIds
 * advertises eight combined ids, and load splits an id into package and instance parts and
 * registers the matching type definition. Every advertised id has a case in load; concrete types
 * get a typed writer, while SetImpl, InternalSet and AbstractRSet register a superclass id
 * instead, giving the chain InternalSet to SetImpl to InternalIterableCollection.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class _ScottysAgent implements ScottysAgent
{

    @Override
    public long @NotNull [] getManagedBeamIds()
    {
        // Any id added here needs a matching case in load, or load returns null for it.
        return new long[]{
            ScottysAgent.beamId(779, 3588),
            ScottysAgent.beamId(779, 4723),
            ScottysAgent.beamId(779, 4724),
            ScottysAgent.beamId(779, 4725),
            ScottysAgent.beamId(779, 4726),
            ScottysAgent.beamId(779, 4771),
            ScottysAgent.beamId(779, 4773),
            ScottysAgent.beamId(779, 4789),
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId)
    {
        int[] parts = ScottysAgent.splitBeamId(beamId);
        int packageId = parts[0];
        int instanceId = parts[1];

        // Ids from any other package, or unknown instances in this one, fall through to null.
        if (packageId == 779)
        {
            switch (instanceId) {

                case 3588:
                    return ScottysAgent.register(SetChangeEventReplicationImpl.BEAM_INFO_IMPL, "SetChangeEventReplicationImpl")
                    .writeTyped(SetChangeEventReplicationImpl::write);

                case 4723:
                    return ScottysAgent.register(HashISet.BEAM_INFO, "HashISet")
                    .writeTyped(HashISet::write);

                // Pairs with WSetImpl.BEAM_INFO (779, 4724), written through WSetImpl.writeSet.
                case 4724:
                    return ScottysAgent.register(WSetImpl.BEAM_INFO, "WSetImpl")
                    .writeTyped(WSetImpl::writeSet);

                case 4725:
                    return ScottysAgent.register(EmptyISet.BEAM_INFO, "EmptyISet")
                    .writeTyped(EmptyISet::write);

                case 4726:
                    return ScottysAgent.register(SingletonISet.BEAM_INFO, "SingletonISet")
                    .writeTyped(SingletonISet::write);

                case 4771:
                    return ScottysAgent.register(SetImpl.BEAM_INFO, "SetImpl")
                    .superClass(InternalIterableCollection.BEAM_INFO.beamId());

                // InternalSet's parent is SetImpl, whose own parent is registered at case 4771, so
                // both cases must stay in step.
                case 4773:
                    return ScottysAgent.register(InternalSet.BEAM_INFO, "InternalSet")
                    .superClass(SetImpl.BEAM_INFO.beamId());

                case 4789:
                    return ScottysAgent.register(AbstractRSet.BEAM_INFO, "AbstractRSet")
                    .superClass(PersistentBeamableValue.BEAM_INFO.beamId());

            }
        }
        return null;
    }

}
