/*
 * Keeps secret bytes only in encrypted form. `of` encrypts plain bytes, `toPlainText` decrypts
 * them into a `ClearableByteArray`, and beaming writes and reads the encrypted bytes as a single
 * field. `equals` and `hashCode` work on decrypted copies, each closed straight after use.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.crypto._internal.InternalCryptoSugar;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.FacelessBeamableValue;
import com.calnolio.base.scotty._internal.ScottyV2SecretHandler;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** Secret bytes, kept encrypted with the key of this app run ({@link InternalCryptoSugar#encryptSecret}). */
public final class Secret extends FacelessBeamableValue {

    /**
     * Used by `beamId` and by the validation in both constructors.
     */
    public static final BeamInfo<Secret> BEAM_INFO = BeamInfo.of(Secret.class, 779, 4478);

    static {
        // V1 and V2 beam a secret as its encrypted bytes
        ScottyV2SecretHandler.SECRET_CLASS_CHECKER = Secret.class::equals;
        // These hooks let the V2 handler beam the encrypted list and rebuild a secret from one
        // through the private constructor, so it never handles plain bytes.
        ScottyV2SecretHandler.I_BYTE_LIST_BUILDER = s -> ((Secret) s).encrypted;
        ScottyV2SecretHandler.SECRET_BUILDER = Secret::new;
    }

    public static Secret of(byte @NotNull [] plain) {
        // Only the result of `encryptSecret` is stored; the plain array itself is not kept in a
        // field.
        return new Secret(InternalCryptoSugar.encryptSecret(plain));
    }

    private final IByteList encrypted;

    private Secret(IByteList encrypted) {
        this.encrypted = encrypted;
        // Validation runs after the field is set, so it sees the encrypted bytes.
        BEAM_INFO.validate(this);
    }

    Secret(BeamableObjectReader reader) throws IOException {
        super(reader);
        // Reads the field named "encrypted", the bytes that `writeBeam` writes.
        this.encrypted = reader.position("encrypted").readBeamable(IByteList.class);
        reader.validate(this, BEAM_INFO);
    }

    static void writeBeam(Secret v, ValueWriter w) throws IOException {
        w.writeBeamable(v.encrypted);
    }

    /** Decrypts the secret; close the result to clear the plain bytes. */
    public /*mutable*/ ClearableByteArray toPlainText() {
        try {
            return new ClearableByteArray(InternalCryptoSugar.decryptSecret(this.encrypted));
        } catch(DecodingException e) {
            // A `DecodingException` here is treated as impossible and rethrown unchecked, so
            // callers need not handle it.
            throw new ShouldNeverHappenException(e);
        }
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public boolean equals(Object o) {
        if(this == o)
            return true;
        if(o == null || getClass() != o.getClass())
            return false;
        // Compares decrypted bytes, so secrets with the same plain bytes are equal whatever their
        // encrypted lists hold; both copies are cleared by try-with-resources.
        try(ClearableByteArray mine = toPlainText(); ClearableByteArray theirs = ((Secret) o).toPlainText()) {
            return Arrays.equals(mine.array(), theirs.array());
        }
    }

    @Override public int hashCode() {
        try(ClearableByteArray plainText = toPlainText()) {
            // Hashes the plain bytes, matching `equals`.
            return Arrays.hashCode(plainText.array());
        }
    }
}
