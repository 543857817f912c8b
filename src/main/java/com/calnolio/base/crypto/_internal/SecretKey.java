/*
 * Holds key bytes twice, as an IByteList and as a Secret, and makes them beamable. Both
 * constructors end with the BEAM_INFO check, which compares the byte count to the subclass's
 * expectedLength unless it is NOT_SET. $write emits bytes and then secret, and the reading
 * constructor reads them back in that order. The added rule in BEAM_INFO builds secret from the
 * bytes field.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto.Secret;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty.Since;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

/** Key bytes, kept both as a byte list and as a Secret; subclasses define the expected key length. */
public abstract class SecretKey extends FacelessBeamableValue {

    /**
     * expectedLength returns this sentinel to switch the length check off.
     */
    private static final int NOT_SET = -1;

    private final IByteList bytes;

    /**
     * Marked since version 1; BEAM_INFO's added rule fills it from the bytes.
     */
    @Since(1)
    public final Secret secret;

    /**
     * The bytes field is written before secret, because the reading constructor expects this
     * order.
     */
    protected static void $write(SecretKey secretKey, ValueWriter valueWriter) throws IOException {
        valueWriter
                .writeBeamable(secretKey.bytes)
                .writeBeamable(secretKey.secret);
    }

    @NoSuperJava
    protected SecretKey(BeamableObjectReader beamableObjectReader) throws IOException {
        super(beamableObjectReader);
        // Reading starts at the bytes field and follows the write order.
        final ValueReader reader = beamableObjectReader.position("bytes");
        bytes = reader.readBeamable(IByteList.class);
        secret = reader.readBeamable(Secret.class);
        // The check calls expectedLength before any subclass fields are set, so expectedLength
        // must not depend on them.
        beamableObjectReader.validate(this, BEAM_INFO);
    }

    protected SecretKey(byte[] bytes) {
        this.bytes = IByteList.of(bytes);
        this.secret = Secret.of(bytes);
        // The same length check runs here, so a wrong-length array fails at construction.
        BEAM_INFO.validate(this);
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        // The classes must match exactly, so keys of different subclasses are never equal, even
        // with the same bytes.
        if (o == null || getClass() != o.getClass()) return false;
        final SecretKey secretKey = (SecretKey) o;
        return
                Objects.equals(bytes, secretKey.bytes) &&
                Objects.equals(secret, secretKey.secret);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(secret, bytes);
    }

    /** The length the subclasses' bytes are expected to have, or -1 if any length is allowed. */
    protected abstract int expectedLength();

    public static final BeamInfo<SecretKey> BEAM_INFO = BeamInfo.ofAbstract(SecretKey.class, 779, 3701)
            .added("secret", access -> Secret.of(((IByteList) access.get("bytes")).toArray()))
            .check((v) -> { // ensure correct length.
                // For example, expectedLength 16 with 15 bytes returns "key length should be 16,
                // was 15", while a null return means the value passes.
                final int len = v.expectedLength();
                if (len != NOT_SET && len != v.bytes.size()) {
                    return "key length should be " + len + ", was " + v.bytes.size();
                }
                return null;
            })
            .build();
}
