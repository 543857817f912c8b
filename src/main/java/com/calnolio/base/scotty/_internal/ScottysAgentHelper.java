/*
 * Builds definitions for beamable classes from their BeamInfo. It chooses an object or particle
 * definition by the kind of info, and rejects a mismatch with IllegalArgumentException.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableParticle;
import com.calnolio.base.scotty.underthehood.BeamableObjectDef;
import com.calnolio.base.scotty.underthehood.BeamableParticleDef;
import com.calnolio.base.scotty.underthehood.Type;

import org.jetbrains.annotations.NotNull;

public final class ScottysAgentHelper {
    private ScottysAgentHelper() {
    }

    public static <T extends Beamable> BeamableObjectDef<T> register(@NotNull BeamInfo<T> beamInfo, @NotNull String className) {
        // Only PARTICLE is rejected here, so interface and abstract-class kinds pass this check.
        if (beamInfo.kind == InternalBeamInfo.Kind.PARTICLE) {
            throw new IllegalArgumentException("beamInfo must not belong to a particle");
        }

        return new BeamableObjectDef<>(beamInfo, false, className);
    }

    public static <T extends BeamableParticle> BeamableParticleDef<T> register(@NotNull BeamInfo<T> beamInfo, @NotNull Type particleType, @NotNull String className) {
        // Every kind other than PARTICLE is refused, the reverse of the object overload.
        if (beamInfo.kind != InternalBeamInfo.Kind.PARTICLE) {
            throw new IllegalArgumentException("beamInfo must belong to a particle");
        }

        BeamableParticleDef<T> result = new BeamableParticleDef<>(beamInfo, false, className);
        // Each particle definition gets exactly one field, at index 0 and named value, holding the
        // given particle type.
        result.addField(0, "value", particleType);
        return result;
    }
}
