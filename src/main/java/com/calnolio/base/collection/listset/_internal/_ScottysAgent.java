/*
 * Registers serialization definitions for the four list-set implementations under the first id
 * part 779. Each second id part maps to a class's BEAM_INFO, a name and its write method.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Scotty's agent for the internal implementations of IListSet */
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        // These are the same four ids that load accepts; 4718 and 4719 also appear in the
        // BEAM_INFO of EmptyIListSet and SingletonIListSet.
        return new long[] {
            ScottysAgent.beamId(779, 4717),
            ScottysAgent.beamId(779, 4718),
            ScottysAgent.beamId(779, 4719),
            ScottysAgent.beamId(779, 4720)
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        // Splits the id back into its two parts; element 0 is compared to 779 and element 1 picks
        // the class.
        int[] split = ScottysAgent.splitBeamId(beamId);
        int tid = split[0];
        int lid = split[1];
        if (tid == 779) {
            switch (lid) {
                case 4717:
                    return ScottysAgent.register(WListSetImpl.BEAM_INFO, "WListSetImpl")
                        .writeTyped(WListSetImpl::writeContents);
                case 4718:
                    return ScottysAgent.register(EmptyIListSet.BEAM_INFO, "EmptyIListSet")
                        .writeTyped(EmptyIListSet::writeContents);
                case 4719:
                    return ScottysAgent.register(SingletonIListSet.BEAM_INFO, "SingletonIListSet")
                        .writeTyped(SingletonIListSet::writeTo);
                case 4720:
                    return ScottysAgent.register(WListSetImpl.AsIListSet.BEAM_INFO, "WListSetImpl.AsIListSet")
                        .writeTyped(WListSetImpl.AsIListSet::writeContents);
                default:
                    break;
            }
        }
        // Any other first part or unmatched second part yields null.
        return null;
    }
}
