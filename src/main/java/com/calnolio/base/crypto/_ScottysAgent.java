/*
 * Tells Scotty how to beam this package's types. getManagedBeamIds lists ten ids, all in catalog
 * 779. load maps each of them to a definition with a type name, fields, superclass id and read and
 * write hooks. The id list and the branches in load must be kept in step. An id that is listed but
 * not handled, or any id outside catalog 779, loads as null.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto._internal.SecretKey;
import com.calnolio.base.scotty.DeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"RedundantCast", "CanBeFinal"})
public final class _ScottysAgent implements ScottysAgent {

    @Override
    public long @NotNull [] getManagedBeamIds() {
        // Each pair is catalog 779 and an object number matching the BEAM_INFO of one class: for
        // example, 2238 is PublicKey2048Store and 2192 is Sha256.
        return new long[]{ScottysAgent.beamId(779, 2215), ScottysAgent.beamId(779, 2211), ScottysAgent.beamId(779, 2214),
                ScottysAgent.beamId(779, 2297), ScottysAgent.beamId(779, 2212), ScottysAgent.beamId(779, 2241),
                ScottysAgent.beamId(779, 2213), ScottysAgent.beamId(779, 2238), ScottysAgent.beamId(779, 2192),
                ScottysAgent.beamId(779, 4478)};
    }

    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public BeamableDef<?> load(long beamId) {
        // splitBeamId returns the catalog id at index 0 and the object id at index 1.
        int[] split = ScottysAgent.splitBeamId(beamId);
        int ctlgId = split[0];
        int objId = split[1];
        // The nested conditionals pick one registration per object id. The field names must match
        // what the reader constructors ask for, for example "map" for PublicKey2048Store and
        // "digest" for Sha256. Key128 and PrivateKey2048 declare no fields and extend SecretKey's
        // definition. PublicKey2048Store declares its map as generified int to PublicKey2048 and
        // writes through writeKeys.
        return ctlgId == 779 ? (BeamableDef<?>) (objId == 2215
                ? ScottysAgent.register(InitializationVector128.BEAM_INFO, "InitializationVector128").field(0, "bytes",
                IByteList.BEAM_INFO.type).superClass(FacelessBeamableValue.BEAM_INFO.beamId()).read(InitializationVector128::new).write(InitializationVector128::writeBeam) : (BeamableDef<?>) (objId == 2211
                ? ScottysAgent.register(Key128.BEAM_INFO, "Key128").superClass(SecretKey.BEAM_INFO.beamId()).read(Key128::new).write(Key128::writeBeam) : (BeamableDef<?>) (objId == 2214
                ? ScottysAgent.register(KeyPair2048.BEAM_INFO, "KeyPair2048").field(0, "privateKey", PrivateKey2048.BEAM_INFO.type).field(0,
                "publicKey", PublicKey2048.BEAM_INFO.type).superClass(FacelessBeamableValue.BEAM_INFO.beamId()).read(KeyPair2048::new).write(
                KeyPair2048::writeBeam) : (BeamableDef<?>) (objId == 2297
                ? ScottysAgent.register(Password.BEAM_INFO, "Password").field(0, "secret", Secret.BEAM_INFO.type).superClass(
                FacelessBeamableValue.BEAM_INFO.beamId()).read(Password::new).write(Password::writeBeam) : (BeamableDef<?>) (objId == 2212
                ? ScottysAgent.register(PrivateKey2048.BEAM_INFO, "PrivateKey2048").superClass(SecretKey.BEAM_INFO.beamId()).read(
                PrivateKey2048::new).write(PrivateKey2048::writeBeam) : (BeamableDef<?>) (objId == 2241
                ? ScottysAgent.register(PrivateKey2048Store.BEAM_INFO, "PrivateKey2048Store").field(0, "privateKey",
                PrivateKey2048.BEAM_INFO.type).field(0, "cryptoHint", Types.INT).superClass(
                DeeplyImmutableBeamableValue.BEAM_INFO.beamId()).read(PrivateKey2048Store::new).write(
                PrivateKey2048Store::writeBeam) : (BeamableDef<?>) (objId == 2213
                ? ScottysAgent.register(PublicKey2048.BEAM_INFO, "PublicKey2048").field(0, "bytes", IByteList.BEAM_INFO.type).superClass(
                FacelessBeamableValue.BEAM_INFO.beamId()).read(PublicKey2048::new).write(PublicKey2048::writeBeam) : (BeamableDef<?>) (objId == 2238
                ? ScottysAgent.register(PublicKey2048Store.BEAM_INFO, "PublicKey2048Store").field(0, "map",
                Types.generified(Types.INT, PublicKey2048.BEAM_INFO.type)).superClass(FacelessBeamableValue.BEAM_INFO.beamId()).read(
                PublicKey2048Store::new).write(PublicKey2048Store::writeKeys) : (BeamableDef<?>) (objId == 2192
                ? ScottysAgent.register(Sha256.BEAM_INFO, "Sha256").field(0, "digest", IByteList.BEAM_INFO.type).superClass(
                FacelessBeamableValue.BEAM_INFO.beamId()).read(Sha256::new).write(Sha256::writeDigest) : (BeamableDef<?>) (objId == 4478
                ? ScottysAgent.register(Secret.BEAM_INFO, "Secret").field(0, "encrypted", IByteList.BEAM_INFO.type).superClass(
                FacelessBeamableValue.BEAM_INFO.beamId()).read(Secret::new).write(Secret::writeBeam) : null)))))))))) : null;
    }
}
