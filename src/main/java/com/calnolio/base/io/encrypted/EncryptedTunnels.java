/*
 * Static entry points that open an encrypted random-access tunnel over an underlying one, all
 * through EncryptedTunnel.open and differing only in the arguments passed.
 */
package com.calnolio.base.io.encrypted;

import com.calnolio.base.crypto.CryptoFactory;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.encrypted._internal.EncryptedTunnel;

public final class EncryptedTunnels {

    private EncryptedTunnels(){}

    public static WRandomAccessByteTunnel create(CryptoFactory factory, WRandomAccessByteTunnel underlying) throws OpenTunnelFailedException {
        // When creating, the factory supplies its own hint, the lookup always returns that same
        // factory, and true is passed only here.
        return EncryptedTunnel.open(underlying, underlying, factory.cryptoHint(),
                hint -> factory, true);
    }

    public static RRandomAccessByteTunnel read(CryptoFactory.Lookup lookup, RRandomAccessByteTunnel underlying) throws OpenTunnelFailedException {
        // When reading, no writable tunnel is given and the hint is -1.
        return EncryptedTunnel.open(underlying, null, -1, lookup, false);
    }

    public static WRandomAccessByteTunnel update(int oldCryptoHint, CryptoFactory.Lookup lookup, WRandomAccessByteTunnel underlying) throws OpenTunnelFailedException {
        // When updating, the caller supplies the hint the data was written with, the lookup
        // resolves it, and the same tunnel serves for both reading and writing.
        return EncryptedTunnel.open(underlying, underlying, oldCryptoHint, lookup, false);
    }
}
