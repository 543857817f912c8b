/*
 * Maps the persistence ids of library 779 that this package handles to their class registrations.
 * getManagedBeamIds lists five ids. load splits a requested id into its library and object parts
 * and returns the matching definition. The four concrete list types are registered with their
 * static $write methods, while the abstract base is registered only with its superclass link to
 * PersistentBeamableValue.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        // These must be the same object ids that load switches on and that the classes' BEAM_INFO
        // fields declare: 4700 to 4703 and 4784.
        return new long[]{
                ScottysAgent.beamId(779, 4700),
                ScottysAgent.beamId(779, 4701),
                ScottysAgent.beamId(779, 4702),
                ScottysAgent.beamId(779, 4703),
                ScottysAgent.beamId(779, 4784)};
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        // ids[0] is the library id and ids[1] the object id, as the next two lines read them.
        int[] ids = ScottysAgent.splitBeamId(beamId);
        int libId = ids[0];
        int objId = ids[1];
        if (libId == 779) {
            switch (objId) {
                case 4700:
                    return ScottysAgent.register(ArrayIByteList.BEAM_INFO, "ArrayIByteList")
                                       .write(ArrayIByteList::$write);
                case 4701:
                    return ScottysAgent.register(EmptyIByteList.BEAM_INFO, "EmptyIByteList")
                                       .write(EmptyIByteList::$write);
                case 4702:
                    return ScottysAgent.register(SingletonIByteList.BEAM_INFO, "SingletonIByteList")
                                       .write(SingletonIByteList::$write);
                case 4703:
                    return ScottysAgent.register(WByteListImpl.BEAM_INFO, "WByteListImpl")
                                       .write(WByteListImpl::$write);
                case 4784:
                    // No writer is registered here, since an abstract class has no direct
                    // instances; only its parent class is recorded.
                    return ScottysAgent.register(AbstractIByteList.BEAM_INFO, "AbstractRByteList")
                                       .superClass(PersistentBeamableValue.BEAM_INFO.beamId());
                default:
                    break;
            }
        }
        // An id outside library 779, or one not handled by the switch, returns null rather than
        // throwing.
        return null;
    }
}
