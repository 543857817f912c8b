/*
 * Registers a single beamable definition, for AbstractDec, with BeamableParticle as its
 * superclass. getManagedBeamIds lists the managed id, and load returns the definition for one
 * matching id and null for any other.
 */
package com.calnolio.base.numeric._internal;

import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[]{
                ScottysAgent.beamId(779, 3699),
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        if (beamId == 3345779527283L) {
            return ScottysAgent.register(AbstractDec.BEAM_INFO, "AbstractDec")
                    .superClass(BeamableParticle.BEAM_INFO.beamId());
        }
        // A null result means this agent defines nothing for the requested id.
        return null;
    }
}
