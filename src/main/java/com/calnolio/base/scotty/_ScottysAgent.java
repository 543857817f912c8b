/*
 * Registers the core beamable types with the framework: getManagedBeamIds lists seven ids built
 * from vendor 779 and a class id, and load splits a requested id back into vendor and class id and
 * returns the matching definition, or null for anything else. Each definition names its superclass
 * by beam id, giving the chain BeamableObject, BeamableValue, DeeplyImmutableBeamableValue,
 * FacelessBeamableValue, with BeamableParticle and BeamId below it and
 * DeeplyImmutableBeamableObject directly under BeamableObject.
 */
package com.calnolio.base.scotty;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        // Each id here matches one case in load, for example beamId(779, 3707) resolves to
        // FacelessBeamableValue.
        return new long[] {
                ScottysAgent.beamId(779, 3703),
                ScottysAgent.beamId(779, 3704),
                ScottysAgent.beamId(779, 3705),
                ScottysAgent.beamId(779, 4843),
                ScottysAgent.beamId(779, 3707),
                ScottysAgent.beamId(779, 3708),
                ScottysAgent.beamId(779, 4888)
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {

        // Index 0 holds the vendor and index 1 the class id.
        final int[] vendorAndId = ScottysAgent.splitBeamId(beamId);
        final int vendor = vendorAndId[0];
        final int id = vendorAndId[1];

        if (vendor == 779) {
            switch (id) {
                case 3703:
                    return ScottysAgent.register(BeamableObject.BEAM_INFO, "BeamableObject");
                case 3704:
                    return ScottysAgent.register(BeamableValue.BEAM_INFO, "BeamableValue")
                            .superClass(BeamableObject.BEAM_INFO.beamId());
                case 3705:
                    return ScottysAgent.register(DeeplyImmutableBeamableValue.BEAM_INFO, "ImmutableBeamableValue")
                            .superClass(BeamableValue.BEAM_INFO.beamId());
                case 4843:
                    return ScottysAgent.register(DeeplyImmutableBeamableObject.BEAM_INFO,
                            "DeeplyImmutableBeamableObject")
                            .superClass(BeamableObject.BEAM_INFO.beamId());
                case 3707:
                    return ScottysAgent.register(FacelessBeamableValue.BEAM_INFO, "FacelessBeamableValue")
                            .superClass(DeeplyImmutableBeamableValue.BEAM_INFO.beamId());
                case 3708:
                    return ScottysAgent.register(BeamableParticle.BEAM_INFO, "BeamableParticle")
                            .superClass(FacelessBeamableValue.BEAM_INFO.beamId());
                case 4888:
                    // BeamId is the only entry that declares fields and read and write hooks: two
                    // int fields, its reader constructor and its write method.
                    return ScottysAgent.register(BeamId.BEAM_INFO, "BeamId")
                            .field(/*NIL*/0, "vendorId", Types.INT)
                            .field(/*NIL*/0, "classId", Types.INT)
                            .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                            .read(BeamId::new)
                            .write(BeamId::write);
                default:
                    break;
            }
        }

        // Reached for any vendor other than 779 and for unlisted ids under 779.
        return null;
    }
}
