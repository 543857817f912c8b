/*
 * Exposes a byte tunnel as an NIO WritableByteChannel, passing writes, the open state and closing
 * through to it.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

public final class WByteTunnelChannel implements WritableByteChannel {

    private final WByteTunnel tunnel;


    public WByteTunnelChannel(WByteTunnel tunnel) {
        this.tunnel = tunnel;
    }


    @Override
    public int write(ByteBuffer src) throws IOException {
        // The byte count comes from how far src's position moved during the tunnel write.
        int oldPos = src.position();
        tunnel.write(src);
        return src.position() - oldPos;
    }


    @Override
    public boolean isOpen() {
        return tunnel.isOpen();
    }


    @Override
    public void close() throws IOException {
        tunnel.close();
    }


}
