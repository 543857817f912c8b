/*
 * Tells the beam machinery which id this package handles and builds its definition on request.
 * load splits an id back into its two parts and registers the abstract string type only for the
 * same pair that getManagedBeamIds lists. Any other id yields null.
 */
package com.calnolio.base.string._internal;

import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent
{
    @Override
    public long @NotNull [] getManagedBeamIds()
    {
        return new long[] {
                ScottysAgent.beamId(779, 3956)
        };
    }

    @Override public @Nullable BeamableDef<?> load(long beamId)
    {
        int[] ids = ScottysAgent.splitBeamId(beamId);
        int beamClassId = ids[0];
        int beamTypeId = ids[1];
        switch (beamClassId)
        {
            case 779:
                switch (beamTypeId)
                {
                    case 3956:
                        // The registration records BeamableParticle as the declared superclass.
                        return ScottysAgent.register(AbstractSweetCharSequence.BEAM_INFO, "AbstractString")
                                .superClass(BeamableParticle.BEAM_INFO.beamId());
                }
                break;
        }
        return null;
    }
}
