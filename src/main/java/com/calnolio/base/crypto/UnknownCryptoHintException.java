/*
 * Reports a failed crypto-hint lookup as an IOException.
 */
package com.calnolio.base.crypto;

import java.io.IOException;

public final class UnknownCryptoHintException extends IOException {

    public UnknownCryptoHintException(int cryptoHint) {
        super("lookup failed for cryptoHint " + cryptoHint);
    }
}
