/*
 * Adapts a WritableByteChannel to the WByteTunnel interface, passing writes and closing through
 * while counting the bytes accepted, which position() reports.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

public final class WByteChannelTunnel implements WByteTunnel {

    private final WritableByteChannel channel;
    /**
     * Starts at zero, so position() counts from construction, not from the channel's own offset.
     */
    private long bytesWritten;
    @NotNull private final String info;

    public WByteChannelTunnel(WritableByteChannel channel, @NotNull String info) {
        this.channel = channel;
        this.info = info;
    }


    @Override
    public WByteTunnel write(@NotNull ByteBuffer buffer) throws IOException {
        int oldPos = buffer.position();
        channel.write(buffer);
        // Adds how far the buffer position advanced; a channel may take fewer than the remaining
        // bytes, e.g. 3 of 10 adds 3.
        bytesWritten += buffer.position() - oldPos;
        return this;
    }


    @Override
    public long position() {
        return bytesWritten;
    }


    @Override
    public boolean isOpen() {
        return channel.isOpen();
    }


    @Override
    public void close() throws IOException {
        channel.close();
    }


    @NotNull
    @Override
    public String debugInfo() {
        return info;
    }
}
