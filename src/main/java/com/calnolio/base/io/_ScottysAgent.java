/*
 * Registers one beamable type, Uri, under group 779 and type 4663. getManagedBeamIds lists that
 * single id. load splits an id back into its group and type and returns the definition, carrying
 * string type, superclass, writer and reader, only for that pair.
 */
package com.calnolio.base.io;

import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[]{
                ScottysAgent.beamId(779, 4663)
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        // The split result holds the group at index 0 and the type at index 1, matching the order
        // passed to beamId above.
        final int[] ids = ScottysAgent.splitBeamId(beamId);
        final int groupId = ids[0];
        final int typeId = ids[1];
        switch (groupId) {
            case 779:
                switch (typeId) {
                    case 4663:
                        return ScottysAgent.register(Uri.BEAM_INFO, Types.STRING, "Uri")
                                .superClass(BeamableParticle.BEAM_INFO.beamId())
                                .write(Uri::write)
                                .read(Uri::new);
                }
        }
        // Any id other than the one listed falls through to null.
        return null;
    }
}
