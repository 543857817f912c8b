/*
 * Signs SHA-256 digests. The factories build RSA-2048 signers tagged with a crypto hint, which
 * defaults to 0, and Lookup resolves a hint back to a signer.
 */
package com.calnolio.base.crypto;

import com.calnolio.base.crypto._internal.Rsa2048Signer;

import org.jetbrains.annotations.NotNull;

public interface Signer {

    static Signer ofRsa2048(@NotNull PrivateKey2048 key) {
        return ofRsa2048(key, 0);
    }

    static Signer ofRsa2048(@NotNull PrivateKey2048 key, int cryptoHint) {
        return new Rsa2048Signer(key, cryptoHint);
    }

    int cryptoHint();

    int signatureLength();

    @NotNull
    Signature sign(@NotNull Sha256 digest);

    interface Lookup {

        Signer lookup(int cryptoHint) throws UnknownCryptoHintException;
    }
}
