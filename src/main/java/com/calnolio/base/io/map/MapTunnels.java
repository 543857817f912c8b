/*
 * Entry points for map tunnels: create builds a writable map over a writable random-access byte
 * tunnel, and read opens a read-only map over a readable one. Both pass null as the second
 * argument.
 */
package com.calnolio.base.io.map;

import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.map._internal.MapTunnelImpl;

public final class MapTunnels {
    private MapTunnels() {
    }

    public static WMapTunnel create(WRandomAccessByteTunnel tunnel) throws OpenTunnelFailedException {
        return MapTunnelImpl.create(tunnel, null);
    }

    public static RMapTunnel read(RRandomAccessByteTunnel tunnel) throws OpenTunnelFailedException {
        return MapTunnelImpl.read(tunnel, null);
    }
}
