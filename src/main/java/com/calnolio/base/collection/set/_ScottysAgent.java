/*
 * Registers how the four set-related beam ids in namespace 779 are read: ISet (5), WSet (6),
 * SetChangeEventReplication (61) and SetChangeEvent.Type (3592). getManagedBeamIds lists the ids.
 * load splits an id into its two parts, matches both, and returns a definition with superclass,
 * fields and reader, or null for any other id. readSet is the ISet reader: it reads the "value"
 * sequence into a HashSet and wraps it as an immutable set.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.set._internal.AbstractRSet;
import com.calnolio.base.collection.set._internal.EmptyISet;
import com.calnolio.base.collection.set._internal.HashISet;
import com.calnolio.base.collection.set._internal.InternalSetSugar;
import com.calnolio.base.collection.set._internal.SetChangeEventReplicationImpl;
import com.calnolio.base.collection.set._internal.WSetImpl;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;

import java.io.IOException;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        // These four ids must match the cases in load one for one; an id listed here but not
        // handled there would load as null.
        return new long[] { ScottysAgent.beamId(779, 5), ScottysAgent.beamId(779, 6), ScottysAgent.beamId(779, 61), ScottysAgent.beamId(779, 3592)};
    }

    @SuppressWarnings("rawtypes")
    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        // The first element picks the outer switch and the second the inner one, so 779/61 reaches
        // the SetChangeEventReplication case.
        var pair = ScottysAgent.splitBeamId(beamId);
        int tmPart = pair[0];
        int idPart = pair[1];
        switch (tmPart) {
        case 779:
            switch (idPart) {
            case 5: return ScottysAgent.<ISet>register(ISet.BEAM_INFO, "ISet")
                    .superClass(AbstractRSet.BEAM_INFO.beamId()).field(0, "value", Types
                            .generified(Types.SEQUENCE, Types.E))
                    .readTyped(_ScottysAgent::readSet);
            case 6: return ScottysAgent.<WSet>register(WSet.BEAM_INFO, "WSet")
                    .superClass(BeamableCollection.BEAM_INFO.beamId()).field(0, "value", Types
                            .generified(Types.SEQUENCE, Types.E))
                    .readTyped(WSetImpl::new);
            case 61: return ScottysAgent.<SetChangeEventReplication>register(SetChangeEventReplication.BEAM_INFO, "SetChangeEventReplication")
                    .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId()).field(0, "type", SetChangeEvent.Type.BEAM_INFO.type)
                    .field(0, "oldElements", IByteList.BEAM_INFO.type).field(0, "newElements", IByteList.BEAM_INFO.type)
                    .readTyped(SetChangeEventReplicationImpl::new);
            // The enum type is registered with no fields or reader of its own.
            case 3592: return ScottysAgent.<SetChangeEvent.Type>register(SetChangeEvent.Type.BEAM_INFO, "SetChangeEvent.Type");
            // Breaking out of the inner switch falls into the outer default, which also breaks, so
            // an unknown local id under 779 still ends at return null.
            default: break;
            }
        default: break;
        }
        return null;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static <E> @NotNull ISet<E> readSet(BeamableObjectReader r, GenericReader[] g) throws IOException {
        // g[0] is the generic reader for the element type. SET_CREATOR sizes the HashSet from the
        // element count, and SET_INJECTOR adds each element as it is read.
        HashSet set = r.position("value").readSequence(InternalSetSugar.SET_CREATOR, InternalSetSugar.SET_INJECTOR,
                InternalSetSugar.SET_TRIMMER, g[0]);
        ISet ret;
        // An empty result maps to the shared EmptyISet instance rather than a new HashISet. Any
        // other result is wrapped without copying, since readSet keeps no other reference to the
        // HashSet.
        if (set.isEmpty()) ret = EmptyISet.get();
        else ret = new HashISet(set);
        // The set is registered only after it is fully built, so the registered object is the same
        // one that is returned.
        r.register(ret);
        return ret;
    }
}
