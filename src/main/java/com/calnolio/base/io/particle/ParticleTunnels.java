/*
 * Static factory that wraps a plain byte tunnel in the particle reader or writer implementation,
 * so that callers depend only on the RParticleTunnel and WParticleTunnel interfaces.
 */
package com.calnolio.base.io.particle;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.particle._internal.RParticleTunnelImpl;
import com.calnolio.base.io.particle._internal.WParticleTunnelImpl;

import org.jetbrains.annotations.NotNull;

public final class ParticleTunnels
{
    /**
     * The constructor is private so that the class serves only as a holder for the two static
     * methods.
     */
    private ParticleTunnels()
    {
    }

    public static WParticleTunnel write(@NotNull WByteTunnel inner) {
        return new WParticleTunnelImpl(inner);
    }

    public static RParticleTunnel read(@NotNull RByteTunnel inner) {
        return new RParticleTunnelImpl(inner);
    }

}
