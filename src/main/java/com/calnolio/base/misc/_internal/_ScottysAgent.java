/*
 * Registers a single beam definition, UnsecureProxySettings under group 779, type 2234. It follows
 * the same pattern as the misc package's agent. getManagedBeamIds advertises that one id, and load
 * splits an incoming id and returns the definition only for that group and type pair, returning
 * null for anything else.
 */
package com.calnolio.base.misc._internal;

import com.calnolio.base.misc.ProxySettings;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {
    
    @Override
    public long @NotNull [] getManagedBeamIds() {
        return new long[]{
            ScottysAgent.beamId(779, 2234),
        };
    }
    
    @Override
    @Nullable
    public BeamableDef<?> load(final long beamId) {
        final int[] ids = ScottysAgent.splitBeamId(beamId);
        final int typeIndex = ids[0];
        final int typeId = ids[1];
        // Ids from any other group are not handled here and give null.
        if (typeIndex != 779) {
            return null;
        }
        
        switch (typeId) {
            case 2234:
                // The four fields follow the order UnsecureProxySettings reads and writes them,
                // with password as a nullable string, and reading goes through the class's reader
                // constructor.
                return ScottysAgent.register(UnsecureProxySettings.BEAM_INFO, "UnsecureProxySettings")
                    .field(0, "type", ProxySettings.Type.BEAM_INFO.type)
                    .field(0, "host", Types.nullable(Types.STRING))
                    .field(0, "userName", Types.nullable(Types.STRING))
                    .field(0, "password", Types.nullable(Types.STRING))
                    .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                    .read(UnsecureProxySettings::new)
                    .write(UnsecureProxySettings::writeTo);
            default:
                return null;
        }
    }
}
