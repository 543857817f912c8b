/*
 * Writes ByteBuffer contents to an OutputStream through a reusable byte array and counts the bytes
 * written as the tunnel position. Once close has run, writes and flushes fail with
 * ClosedChannelException. Flush reaches the stream only when the tunnel was built as flushable.
 */
package com.calnolio.base.io._internal;

import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

import org.jetbrains.annotations.NotNull;

public final class WOutputStreamTunnel implements WByteTunnel {

    private static final int BUFFER_SIZE = 8192;

    private final OutputStream stream;
    private final boolean flushable;
    private long bytesWritten;
    @NotNull private final String info;

    /**
     * Starts empty and grows on demand to the largest chunk needed, never past BUFFER_SIZE.
     */
    private byte[] buffer = new byte[0];

    private boolean closed;

    public WOutputStreamTunnel(OutputStream stream, boolean flushable, @NotNull String info) {
        this.stream = stream;
        this.flushable = flushable;
        this.info = info;
    }

    @Override
    public WByteTunnel write(@NotNull ByteBuffer buffer) throws IOException {
        checkOpen();
        int written = 0;
        int remaining = buffer.remaining();
        while (written < remaining) {
            // Copies in chunks of at most 8192 bytes, so a 20000-byte buffer goes out as 8192,
            // 8192 and 3616 bytes.
            int wLen = Math.min(remaining - written, BUFFER_SIZE);
            if (this.buffer.length < wLen) {
                this.buffer = new byte[wLen];
            }
            buffer.get(this.buffer, 0, wLen);
            stream.write(this.buffer, 0, wLen);
            written += wLen;
        }
        // The position grows only after every chunk has been handed to the stream.
        bytesWritten += written;
        return this;
    }


    @Override
    public void flush() throws IOException {
        checkOpen();
        if (flushable) {
            stream.flush();
        }
    }


    @Override
    public boolean isFlushable() {
        return flushable;
    }


    @Override
    public long position() {
        return bytesWritten;
    }


    @Override
    public boolean isOpen() {
        return !closed;
    }


    @Override
    public void close() throws IOException {
        // A second close does not close the stream again, and if stream.close throws, closed stays
        // false.
        if (!closed) {
            stream.close();
            closed = true;
        }
    }


    @NotNull
    @Override
    public String debugInfo() {
        return info;
    }


    private void checkOpen() throws ClosedChannelException {
        if (!isOpen()) {
            throw new ClosedChannelException();
        }
    }
}
