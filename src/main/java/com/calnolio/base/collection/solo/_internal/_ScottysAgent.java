/*
 * Tells the serialization framework which beamable types this package provides and how each one is
 * written. getManagedBeamIds lists every id the agent answers for. load maps an id back to a
 * BeamableDef. Each id is built from a pair, group 779 for every entry here plus a type number, by
 * ScottysAgent.beamId, and load splits it again. load registers the type's BeamInfo under its
 * simple name together with its state writer, while the two abstract bases register only their
 * superclass's beam id. Any id outside this table yields null.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent
    {
    
    /**
     * Builds a new array on every call. Each of its 20 ids has a case in load; the array is
     * ordered differently from the switch, so a new type must be added in both places.
     */
    @NotNull @Override public long[] getManagedBeamIds() {
    return new long [] {
    
    ScottysAgent.beamId(779, 3765), // BooleanChangeEventReplicationImpl
    ScottysAgent.beamId(779, 3767), // IntChangeEventReplicationImpl
    ScottysAgent.beamId(779, 3766), // DoubleChangeEventReplicationImpl
    ScottysAgent.beamId(779, 3764), // ObjectChangeEventReplicationImpl
    ScottysAgent.beamId(779, 3768), // OptionalChangeEventReplicationImpl
    ScottysAgent.beamId(779, 4239), // LongChangeEventReplicationImpl
    ScottysAgent.beamId(779, 4746), // IBooleanImpl
    ScottysAgent.beamId(779, 4747), // WBooleanImpl
    ScottysAgent.beamId(779, 4748), // IDoubleImpl
    ScottysAgent.beamId(779, 4749), // WDoubleImpl
    ScottysAgent.beamId(779, 4750), // IIntImpl
    ScottysAgent.beamId(779, 4751), // ILongImpl
    ScottysAgent.beamId(779, 4752), // WIntImpl
    ScottysAgent.beamId(779, 4753), // WLongImpl
    ScottysAgent.beamId(779, 4754), // IObjectImpl
    ScottysAgent.beamId(779, 4755), // WObjectImpl
    ScottysAgent.beamId(779, 4756), // IOptionalImpl
    ScottysAgent.beamId(779, 4757), // WOptionalImpl
    ScottysAgent.beamId(779, 4780), // AbstractWSolo
    ScottysAgent.beamId(779, 4782), // AbstractISolo
    
    };
    }

    
    @Nullable @Override public BeamableDef<?> load(final long beamId) {
        // The switch treats beamIds[0] as the group and beamIds[1] as the type number, matching
        // the pairs passed to beamId above.
        int[] beamIds = ScottysAgent.splitBeamId(beamId);

        switch (beamIds[0]) {
                    // Only group 779 is handled; any other group falls to the outer default.
                    case 779: {
                switch (beamIds[1]){
                    
        case 3764:
        // writeTyped pairs with writers that also take a GenericWriter array, as
        // WObjectImpl.writeState and WOptionalImpl.writeState do; the non-generic types use write.
        return ScottysAgent.register(ObjectChangeEventReplicationImpl.beamInfo, "ObjectChangeEventReplicationImpl").writeTyped(
            ObjectChangeEventReplicationImpl::writeState);
        
        case 3765:
        return ScottysAgent.register(BooleanChangeEventReplicationImpl.BEAM_INFO, "BooleanChangeEventReplicationImpl").write(
            BooleanChangeEventReplicationImpl::writeState);
        
        case 3766:
        return ScottysAgent.register(DoubleChangeEventReplicationImpl.BEAM_INFO, "DoubleChangeEventReplicationImpl").write(
            DoubleChangeEventReplicationImpl::writeState);
        
        case 3767:
        return ScottysAgent.register(IntChangeEventReplicationImpl.BEAM_INFO, "IntChangeEventReplicationImpl").write(
            IntChangeEventReplicationImpl::writeState);
        
        case 3768:
        return ScottysAgent.register(OptionalChangeEventReplicationImpl.beamInfo, "OptionalChangeEventReplicationImpl").writeTyped(
            OptionalChangeEventReplicationImpl::writeState);
        
        case 4239:
        return ScottysAgent.register(LongChangeEventReplicationImpl.beamInfo, "LongChangeEventReplicationImpl").write(
            LongChangeEventReplicationImpl::writeState);
        
        case 4746:
        return ScottysAgent.register(IBooleanImpl.BEAM_INFO, "IBooleanImpl").write(
            IBooleanImpl::write);
        
        case 4747:
        return ScottysAgent.register(WBooleanImpl.BEAM_INFO, "WBooleanImpl").write(
            WBooleanImpl::writeState);
        
        case 4748:
        return ScottysAgent.register(IDoubleImpl.BEAM_INFO, "IDoubleImpl").write(
            IDoubleImpl::write);
        
        case 4749:
        return ScottysAgent.register(WDoubleImpl.BEAM_INFO, "WDoubleImpl").write(
            WDoubleImpl::writeState);
        
        case 4750:
        return ScottysAgent.register(IIntImpl.BEAM_INFO, "IIntImpl").write(
            IIntImpl::write);
        
        case 4751:
        return ScottysAgent.register(ILongImpl.BEAM_INFO, "ILongImpl").write(
            ILongImpl::write);
        
        case 4752:
        return ScottysAgent.register(WIntImpl.BEAM_INFO, "WIntImpl").write(
            WIntImpl::writeState);
        
        // WLongImpl.writeState writes the base solo state, then the long value.
        case 4753:
        return ScottysAgent.register(WLongImpl.BEAM_INFO, "WLongImpl").write(
            WLongImpl::writeState);
        
        case 4754:
        return ScottysAgent.register(IObjectImpl.BEAM_INFO, "IObjectImpl").writeTyped(
            IObjectImpl::write);
        
        case 4755:
        // WObjectImpl needs writeTyped because its element is written through Ws[0].
        return ScottysAgent.register(WObjectImpl.BEAM_INFO, "WObjectImpl").writeTyped(
            WObjectImpl::writeState);
        
        case 4756:
        return ScottysAgent.register(IOptionalImpl.BEAM_INFO, "IOptionalImpl").writeTyped(
            IOptionalImpl::write);
        
        case 4757:
        return ScottysAgent.register(WOptionalImpl.BEAM_INFO, "WOptionalImpl").writeTyped(
            WOptionalImpl::writeState);
        
        // Abstract bases register no writer. They link only to a superclass beam id; AbstractWSolo
        // links to BeamableCollection.
        case 4780:
        return ScottysAgent.register(AbstractWSolo.BEAM_INFO, "AbstractWSolo").superClass(
            BeamableCollection.BEAM_INFO.beamId());
        
        // AbstractISolo links to PersistentBeamableValue instead.
        case 4782:
        return ScottysAgent.register(AbstractISolo.BEAM_INFO, "AbstractISolo").superClass(
            PersistentBeamableValue.BEAM_INFO.beamId());
        
            // Unknown type number within group 779: null, the same result as an unknown group
            // below.
            default: return null;
                }
            }

            default: return null;
        }
    }
}
