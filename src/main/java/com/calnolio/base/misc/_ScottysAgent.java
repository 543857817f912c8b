/*
 * Maps ids in beam group 779 to serialization definitions for seven types in this package.
 * getManagedBeamIds lists the ids this agent answers for. load takes one of those ids, splits it
 * into group and type number, and registers the matching type's BEAM_INFO with a display name and,
 * where the type needs them, fields, a superclass and read/write functions. The listed ids and the
 * switch cases in load are the same seven numbers, so adding a type means adding it in both
 * places.
 */
package com.calnolio.base.misc;

import com.calnolio.base.crypto.Password;
import com.calnolio.base.scotty.BeamableParticle;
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
            ScottysAgent.beamId(779, 3435),
            ScottysAgent.beamId(779, 2292),
            ScottysAgent.beamId(779, 2233),
            ScottysAgent.beamId(779, 2224),
            ScottysAgent.beamId(779, 6186),
            ScottysAgent.beamId(779, 3152),
            ScottysAgent.beamId(779, 3403),
        };
    }
    
    @Override
    @Nullable
    public BeamableDef<?> load(final long beamId) {
        // Element 0 is compared with 779, the first argument given to beamId above, and element 1
        // picks the switch case.
        final int[] ids = ScottysAgent.splitBeamId(beamId);
        final int typeIndex = ids[0];
        final int typeId = ids[1];
        // Any id outside group 779 gives null, so this agent only builds definitions for its own
        // group.
        if (typeIndex != 779) {
            return null;
        }
        
        switch (typeId) {
            case 2224:
                // Registered by name alone, with no field list, superclass or read/write
                // functions, as are cases 2233 and 6186.
                return ScottysAgent.register(OperatingSystem.BEAM_INFO, "OS");
            case 2233:
                return ScottysAgent.register(ProxySettings.Type.BEAM_INFO, "ProxySettings.Type");
            case 2292:
                // The password field uses Password's beam type, while the plain-string variant in
                // the _internal package declares a nullable string there.
                return ScottysAgent.register(ProxySettings.BEAM_INFO, "ProxySettings")
                    .field(0, "type", ProxySettings.Type.BEAM_INFO.type)
                    .field(0, "host", Types.nullable(Types.STRING))
                    .field(0, "userName", Types.nullable(Types.STRING))
                    .field(0, "password", Types.nullable(Password.BEAM_INFO.type))
                    .field(1, "bypassForLocalAddresses", Types.BOOLEAN)
                    .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                    .read(ProxySettings::new)
                    .write(ProxySettings::writeTo);
            case 3152:
                // Particle types pass one primitive type, LONG here and BOOLEAN for Bit, instead
                // of a field list, and take BeamableParticle as superclass.
                return ScottysAgent.register(CellAddress.BEAM_INFO, Types.LONG, "CellAddress")
                    .superClass(BeamableParticle.BEAM_INFO.beamId())
                    .read(CellAddress::new)
                    .write(CellAddress::writeTo);
            case 3403:
                return ScottysAgent.register(Uuid.BEAM_INFO, "Uuid")
                    .field(0, "mostSignificantBits", Types.LONG)
                    .field(0, "leastSignificantBits", Types.LONG)
                    .superClass(FacelessBeamableValue.BEAM_INFO.beamId())
                    .read(Uuid::new)
                    .write(Uuid::writeTo);
            case 3435:
                // Registered under the name "Bit" rather than its class name, and read through a
                // static readFrom instead of a constructor.
                return ScottysAgent.register(Bool.BEAM_INFO, Types.BOOLEAN, "Bit")
                    .superClass(BeamableParticle.BEAM_INFO.beamId())
                    .read(Bool::readFrom)
                    .write(Bool::writeTo);
            case 6186:
                return ScottysAgent.register(CpuArchitecture.BEAM_INFO, "CpuArchitecture");
            // An id in group 779 that none of the cases match also yields null.
            default:
                return null;
        }
    }
}
