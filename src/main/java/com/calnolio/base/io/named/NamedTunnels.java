package com.calnolio.base.io.named;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.named._internal.NamedTunnel;
import com.calnolio.base.io.typed._internal.TypedTunnel;

import org.jetbrains.annotations.NotNull;

public final class NamedTunnels
{

    private NamedTunnels()
    {
    }

    /**
     * Wraps the given tunnel in a NamedTunnel.
     * If the tunnel is empty, a header carrying the given name is written,
     * otherwise the existing header is checked against the name.
     * The name also becomes part of the wrapper's AAD.
     *
     * @param name            The name stored in the header and used for the wrapper's AAD.
     * @param updatableTunnel The tunnel which is wrapped; must be a TypedTunnel.
     * @return                The wrapping tunnel.
     */
    public static WRandomAccessByteTunnel create(final @NotNull String name, final @NotNull WRandomAccessByteTunnel updatableTunnel) throws OpenTunnelFailedException
    {
        checkTyped(updatableTunnel);
        return NamedTunnel.open(updatableTunnel, updatableTunnel, name, true);
    }

    public static RRandomAccessByteTunnel read(final @NotNull String name, final @NotNull RRandomAccessByteTunnel readableTunnel) throws OpenTunnelFailedException
    {
        checkTyped(readableTunnel);
        return NamedTunnel.open(readableTunnel, null, name, false);
    }

    /**
     * Wraps the given tunnel in a NamedTunnel for reading and writing.
     * The tunnel's header is checked against the given name.
     * The name also becomes part of the wrapper's AAD.
     *
     * @param name            The name which is used to check the tunnel's header.
     * @param updatableTunnel The tunnel which is wrapped; must be a TypedTunnel.
     * @return                The wrapping tunnel.
     */
    public static WRandomAccessByteTunnel update(final @NotNull String name, final @NotNull WRandomAccessByteTunnel updatableTunnel) throws OpenTunnelFailedException
    {
        checkTyped(updatableTunnel);
        return NamedTunnel.open(updatableTunnel, updatableTunnel, name, false);
    }


    private static void checkTyped(final RRandomAccessByteTunnel tunnel)
    {
        if (!(tunnel instanceof TypedTunnel))
            throw new IllegalArgumentException(
                    "As a convention: Please do only wrap TypedTunnel in a NamedTunnel " +
                            "(never use a NameTunnel without a TypedTunnel))");

    }

}
