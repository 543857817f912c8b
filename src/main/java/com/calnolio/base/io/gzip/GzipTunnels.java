/*
 * Static factories that wrap a byte tunnel in gzip compression for writing, or in gzip
 * decompression for reading.
 */
package com.calnolio.base.io.gzip;

import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.gzip._internal.RGzipTunnel;
import com.calnolio.base.io.gzip._internal.WGzipTunnel;

public final class GzipTunnels {
    private GzipTunnels() {
    }

    public static WByteTunnel zip(WByteTunnel target) {
        return new WGzipTunnel(target);
    }

    public static RByteTunnel unzip(RByteTunnel source) {
        return new RGzipTunnel(source);
    }
}
