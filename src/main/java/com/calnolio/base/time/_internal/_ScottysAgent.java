/*
 * Answers lookups for vendor 779's beam ids, building a BeamableDef for AbstractDuration or
 * AbstractLocalTime on request. getManagedBeamIds and the switch in load list the same two type
 * ids, and the AbstractDuration pair matches its BEAM_INFO (779, 4024).
 */
package com.calnolio.base.time._internal;

import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[] {
                ScottysAgent.beamId(779, 4024),
                ScottysAgent.beamId(779, 4033)
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        final int[] ids = ScottysAgent.splitBeamId(beamId);
        final int vendorId = ids[0];
        final int typeId = ids[1];

        // Ids from any other vendor are not handled here and give null.
        if (vendorId != 779) {
            return null;
        }

        switch (typeId) {
            case 4024:
                // hours, minutes and seconds are the fields AbstractDuration marks transient and
                // recomputes through its @TransientFinalValueGenerator methods, so these names
                // must stay in step with those annotations.
                return ScottysAgent.register(AbstractDuration.BEAM_INFO, "AbstractDuration")
                        .superClass(BeamableParticle.BEAM_INFO.beamId())
                        .transientField("hours")
                        .transientField("minutes")
                        .transientField("seconds")
                        ;
            case 4033:
                return ScottysAgent.register(AbstractLocalTime.BEAM_INFO, "AbstractLocalTime")
                        .superClass(BeamableParticle.BEAM_INFO.beamId())
                        ;
            // Unknown type ids under this vendor also give null.
            default:
                return null;
        }
    }
}
