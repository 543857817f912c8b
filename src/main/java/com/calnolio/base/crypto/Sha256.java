/*
 * Immutable value holding a SHA-256 digest, beamable through Scotty as object 779/2192. A digest
 * can be wrapped directly, or computed from a tunnel or a buffer via Sha256Generator, which itself
 * ends in Sha256.of. Every construction path, including materialization, runs BEAM_INFO
 * validation, whose check rejects digests that are not 32 bytes long.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Sha256 extends FacelessBeamableValue {

    /**
     * The check returns null for a valid value and an error message otherwise. For example, a
     * 20-byte digest yields "digest.length must be 32, was 20".
     */
    public static final BeamInfo<Sha256> BEAM_INFO =
            BeamInfo.of(Sha256.class, 779, 2192).check(Sha256::checkDigestLength).build();

    private static String checkDigestLength(Sha256 value) {
        return value.digest.size() == LENGTH ? null : "digest.length must be " + LENGTH + ", was " + value.digest.size();
    }

    public static final int LENGTH = 32;

    public static Sha256 of(@NotNull IByteList digest) {
        return new Sha256(digest);
    }

    /**
     * The tunnel is closed even when hashing fails, so callers must not use it afterwards.
     */
    public static Sha256 of(@NotNull RByteTunnel in) throws IOException {
        try (RByteTunnel closing = in) {
            return Sha256Generator.of().update(closing).done();
        }
    }

    /**
     * Hashes the bytes from the buffer's position to its limit.
     */
    public static Sha256 of(@NotNull ByteBuffer in) {
        return Sha256Generator.of().update(in).done();
    }

    public final IByteList digest;

    private Sha256(@NotNull IByteList digest) {
        this.digest = digest;
        BEAM_INFO.validate(this);
    }

    /**
     * Reads the "digest" field registered in _ScottysAgent, then runs the same length check as the
     * private constructor.
     */
    Sha256(BeamableObjectReader in) throws IOException {
        super(in);
        digest = in.position("digest").readBeamable(IByteList.class);
        in.validate(this, BEAM_INFO);
    }

    static void writeDigest(Sha256 value, ValueWriter out) throws IOException {
        out.writeBeamable(value.digest);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Sha256 sha256 = (Sha256) obj;
        return Objects.equals(digest, sha256.digest);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(digest);
    }
}
