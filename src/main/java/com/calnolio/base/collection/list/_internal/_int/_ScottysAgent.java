/*
 * Registers this package's int list classes with the beaming system. getManagedBeamIds announces
 * five ids under tribe 779, and load turns one of those ids back into a definition. For concrete
 * lists that definition names the class and the writeList method that serializes it; for the
 * abstract base it names the superclass.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

    /**
     * These five ids must match the item numbers handled in load and the numbers in each class's
     * BEAM_INFO declaration.
     */
    @Override public long @NotNull [] getManagedBeamIds() {
        return new long[] {
            ScottysAgent.beamId(779, 4708), ScottysAgent.beamId(779, 4709), ScottysAgent.beamId(779, 4710),
            ScottysAgent.beamId(779, 4711), ScottysAgent.beamId(779, 4786)
        };
    }

    @Override public @Nullable BeamableDef<?> load(long beamId) {
        // splitBeamId puts the tribe id at index 0 and the item id at index 1.
        int[] ids = ScottysAgent.splitBeamId(beamId);
        int tribeId = ids[0];
        int itemId = ids[1];

        if (tribeId == 779) {
            switch (itemId) {
                case 4708:
                    return ScottysAgent.register(ArrayIIntList.BEAM_INFO, "ArrayIIntList")
                        .write(ArrayIIntList::writeList);
                
                case 4709:
                    return ScottysAgent.register(EmptyIIntList.BEAM_INFO, "EmptyIIntList")
                        .write(EmptyIIntList::writeList);
                
                case 4710:
                    return ScottysAgent.register(SingletonIIntList.BEAM_INFO, "SingletonIIntList")
                        .write(SingletonIIntList::writeList);
                
                case 4711:
                    return ScottysAgent.register(WIntListImpl.BEAM_INFO, "WIntListImpl")
                        .write(WIntListImpl::writeList);
                
                // The abstract base registers no writer; its definition instead names
                // PersistentBeamableValue as its superclass.
                case 4786:
                    return ScottysAgent.register(AbstractRIntList.BEAM_INFO, "AbstractRIntList")
                        .superClass(PersistentBeamableValue.BEAM_INFO.beamId());
                
            }
        }
        // An id from another tribe, or an item not listed above, yields null.
        return null;
    }
}
