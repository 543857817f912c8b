/*
 * Compresses bytes into gzip format on their way to another tunnel, and creates the encoder only
 * on the first write or close. The sink is wrapped as a JDK output stream, fed through a
 * GZIPOutputStream with an 8192-byte buffer and wrapped back into a tunnel that receives every
 * later call.
 */
package com.calnolio.base.io.gzip._internal;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;

public final class WGzipTunnel implements WByteTunnel {
    private final WByteTunnel sink;
    private WByteTunnel inner;
    private boolean closed;

    public WGzipTunnel(WByteTunnel sink) {
        this.sink = sink;
        assert sink.isOpen();
    }

    @Override
    public WByteTunnel write(@NotNull ByteBuffer src) throws IOException {
        ensureInner();
        inner.write(src);
        // Returns this wrapper, not the inner tunnel, so chained calls keep using this object's
        // closed flag and lazy setup.
        return this;
    }

    @Override
    public @NotNull String debugInfo() {
        return "WGzipTunnel->" + sink.debugInfo();
    }

    @Override
    public long position() throws IOException {
        try {
            return inner == null ? 0 : inner.position();
        } catch (IOException e) {
            throw passThrough(e);
        }
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        try {
            if (closed) return;
            // Closing before any write still creates the encoder, whose constructor writes the
            // gzip header, so the sink receives a complete empty gzip stream.
            ensureInner();
            inner.close();
            closed = true;
        } catch (IOException e) {
            throw passThrough(e);
        }
    }

    private void ensureInner() throws IOException {
        try {
            if (inner != null) return;
            inner = JdkIoBridge.asYdkWByteTunnel(
                    new GZIPOutputStream(JdkIoBridge.asJdkOutputStream(sink), 8192),
                    debugInfo()
            );
        } catch (IOException e) {
            throw passThrough(e);
        }
    }

    private static IOException passThrough(IOException e) {
        return e;
    }
}
