/*
 * Registers one beamable shape, SecretKey, under scotty id 779 and shape id 3701.
 * getManagedBeamIds lists that combined id, and load splits an id back into its two parts to build
 * the matching definition.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto.Secret;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[] {
                ScottysAgent.beamId(779, 3701),
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(final long beamId) {
        final int[] beamIdParts = ScottysAgent.splitBeamId(beamId);
        final int scottysId = beamIdParts[0];
        final int shapeId = beamIdParts[1];

        // Any id other than 779/3701 falls through to null, which marks it as not managed here.
        if (scottysId == 779) {
            switch (shapeId) {
                case 3701:
                    return ScottysAgent.register(SecretKey.BEAM_INFO, "SecretKey")
                            .field(0, "bytes", IByteList.BEAM_INFO.type)
                            .field(1, "secret", Secret.BEAM_INFO.type)
                            .superClass(FacelessBeamableValue.BEAM_INFO.beamId());
            }
        }

        return null;
    }
}
