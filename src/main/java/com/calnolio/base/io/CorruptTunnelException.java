/*
 * An IOException whose message carries the tunnel's current position in decimal and hex plus its
 * debugInfo. Every constructor may throw IOException because reading that position can fail.
 */
package com.calnolio.base.io;

import com.calnolio.base.io.bytes.ByteTunnel;

import java.io.IOException;

public class CorruptTunnelException extends IOException {
    public CorruptTunnelException(ByteTunnel bt, String message) throws IOException {
        super(messageWithPosition(bt, message));
    }

    public CorruptTunnelException(ByteTunnel bt, Throwable e) throws IOException {
        // If the cause has no message, string concatenation makes the text "message=null".
        super(messageWithPosition(bt, e.getMessage()), e);
    }

    public CorruptTunnelException(ByteTunnel bt, String message, Throwable e) throws IOException {
        super(messageWithPosition(bt, message), e);
    }

    private static String messageWithPosition(ByteTunnel bt, String message) throws IOException {
        long pos = bt.position();
        // A position of 255 renders as "position=255/0xff".
        return "message=" + message + ";position=" + pos + "/0x" + Long.toHexString(pos) + ";debugInfo=" + bt.debugInfo();
    }
}
