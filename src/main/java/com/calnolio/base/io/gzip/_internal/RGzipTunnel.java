/*
 * Decompresses a gzip byte stream read from another tunnel, and builds the decoder lazily. The
 * first available, read or close call wraps the source as a JDK input stream, feeds it through a
 * GZIPInputStream and wraps the result back into a tunnel, and every later call delegates to that
 * tunnel.
 */
package com.calnolio.base.io.gzip._internal;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.GZIPInputStream;

import org.jetbrains.annotations.NotNull;

public final class RGzipTunnel implements RByteTunnel {
    private final RByteTunnel source;
    private RByteTunnel inner;
    private boolean closed;

    public RGzipTunnel(RByteTunnel source) {
        this.source = source;
        assert source.isOpen();
    }

    @Override
    public boolean available() throws IOException {
        ensureInner();
        return inner.available();
    }

    @Override
    public ByteBuffer read(ByteBuffer dst) throws IOException {
        ensureInner();
        return inner.read(dst);
    }

    @Override
    public @NotNull String debugInfo() {
        return "RGzipTunnel->" + source.debugInfo();
    }

    @Override
    public long position() throws IOException {
        try {
            // Before any read the decoder does not exist yet, so the position is 0 and the source
            // is not touched.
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
            // Closing a tunnel that was never read still builds the decoder, so the
            // GZIPInputStream constructor reads the gzip header from the source here.
            ensureInner();
            inner.close();
            // This is set only after inner.close returns, so a failed close leaves isOpen true.
            closed = true;
        } catch (IOException e) {
            throw passThrough(e);
        }
    }

    private void ensureInner() throws IOException {
        try {
            if (inner != null) return;
            inner = JdkIoBridge.asYdkRByteTunnel(
                    new GZIPInputStream(JdkIoBridge.asJdkInputStream(source), 8192),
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
