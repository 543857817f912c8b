/*
 * Registers the two map-directory types with the serializer. getManagedBeamIds lists their id
 * pairs, and load splits a requested id and builds the matching definition. Each definition gives
 * the field layout, the superclass, and the constructor and static write method to use.
 */
package com.calnolio.base.io.map._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[] {
                ScottysAgent.beamId(779, 2653),
                ScottysAgent.beamId(779, 2652),
        };
    }

    @Override
    public @Nullable BeamableDef<?> load(long beamId) {
        // The first part is the enclosing type id and the second is the nominal type id, as built
        // by ScottysAgent.beamId(779, 2653).
        int[] parts = ScottysAgent.splitBeamId(beamId);
        int enclosingTypeId = parts[0];
        int nominalTypeId = parts[1];
        if (enclosingTypeId != 779) return null;

        // For example, an id built from (779, 2652) splits into 779, which passes the check above,
        // and 2652, which selects the Entry definition.
        switch (nominalTypeId) {
            case 2653: // MapTunnelDirectory
                return ScottysAgent
                        .register(MapTunnelDirectory.BEAM_INFO, "MapTunnelDirectory")
                        .field(0, "map", Types.generified(
                                WMap.BEAM_INFO.type,
                                Types.STRING,
                                MapTunnelDirectory.Entry.BEAM_INFO.type
                        ))
                        .superClass(BeamableValue.BEAM_INFO.beamId())
                        .read(MapTunnelDirectory::new)
                        .write(MapTunnelDirectory::write);

            case 2652: // MapTunnelDirectory_Entry
                return ScottysAgent
                        .register(MapTunnelDirectory.Entry.BEAM_INFO, "MapTunnelDirectory.Entry")
                        .field(0, "entryId", Types.LONG)
                        .field(0, "digest", Types.nullable(Sha256.BEAM_INFO.type))
                        .superClass(BeamableValue.BEAM_INFO.beamId())
                        .read(MapTunnelDirectory.Entry::new)
                        .write(MapTunnelDirectory.Entry::write);
        }

        // Reached for any nominal id under 779 other than 2652 or 2653.
        return null;
    }
}
