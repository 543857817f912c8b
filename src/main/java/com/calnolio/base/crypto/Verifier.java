/*
 * Checks a signature against a SHA-256 digest and signals a mismatch with DecodingException.
 * ofRsa2048 builds a verifier from a public key, and Lookup, implemented by PublicKey2048Store,
 * resolves one by hint.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.crypto._internal.Rsa2048Verifier;
import com.calnolio.base.io.sugar.DecodingException;

import org.jetbrains.annotations.NotNull;

public interface Verifier {

    static Verifier ofRsa2048(@NotNull PublicKey2048 key) {
        return new Rsa2048Verifier(key);
    }

    int expectedSignatureLength();

    void verify(@NotNull Sha256 digest, @NotNull Signature signature) throws DecodingException;

    interface Lookup {

        Verifier lookup(int cryptoHint) throws UnknownCryptoHintException;
    }
}
