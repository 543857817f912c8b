/*
 * Static entry points that open a map tunnel over a random-access byte tunnel, either for writing
 * with a Signer or for reading with a Verifier.Lookup. Both pass their arguments to MapTunnelImpl,
 * with the tunnel placed first.
 */
package com.calnolio.base.io.map;

import com.calnolio.base.crypto.Signer;
import com.calnolio.base.crypto.Verifier;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.map._internal.MapTunnelImpl;

import org.jetbrains.annotations.NotNull;

public final class SignedMapTunnels {
    /**
     * Private, so this holder of static methods is never instantiated.
     */
    private SignedMapTunnels() {
    }

    public static WMapTunnel create(
            @NotNull Signer signer,
            @NotNull WRandomAccessByteTunnel tunnel
    ) throws OpenTunnelFailedException {
        return MapTunnelImpl.create(tunnel, signer);
    }

    public static RMapTunnel read(
            @NotNull Verifier.Lookup lookup,
            @NotNull RRandomAccessByteTunnel tunnel
    ) throws OpenTunnelFailedException {
        return MapTunnelImpl.read(tunnel, lookup);
    }
}
