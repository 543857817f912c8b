/*
 * Supplies AbstractCryptoFactory with its key by turning the held Secret into plain text, wrapped
 * as a ClearableByteArray, each time createKey is called.
 */
package com.calnolio.base.crypto._internal;

import com.calnolio.base.crypto.ClearableByteArray;
import com.calnolio.base.crypto.Secret;

/** A CryptoFactory whose key is taken from a Secret. */
public final class AESCryptoFactory extends AbstractCryptoFactory {

    private final Secret secret;

    public AESCryptoFactory(int blockSize, Secret secret, int cryptoHint) {
        // blockSize and cryptoHint pass to the base class unchanged; only the key source is
        // defined here.
        super(blockSize, cryptoHint);
        this.secret = secret;
    }

    @Override
    ClearableByteArray createKey() {
        return secret.toPlainText();
    }
}
