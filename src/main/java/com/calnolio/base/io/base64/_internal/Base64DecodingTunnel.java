/*
 * Decodes Base64 read from an underlying readable byte tunnel by bridging it to a JDK InputStream,
 * wrapping that with the given Base64.Decoder and bridging the decoded stream back into a tunnel.
 * Every method forwards to that bridged delegate, and read also turns any IOException into a
 * CorruptTunnelException.
 */
package com.calnolio.base.io.base64._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

public final class Base64DecodingTunnel implements RByteTunnel {

    private final RByteTunnel delegate;

    public Base64DecodingTunnel(RByteTunnel underlying, Base64.Decoder decoder) {
        // the tunnel is bridged to a jdk stream, decoded by the jdk decoder and bridged back
        delegate = JdkIoBridge.asYdkRByteTunnel(decoder.wrap(JdkIoBridge.asJdkInputStream(underlying)), underlying.debugInfo());
    }

    @Override
    public boolean available() throws IOException {
        return delegate.available();
    }

    @Override
    public ByteBuffer read(ByteBuffer into) throws IOException {
        try {
            return delegate.read(into);
        } catch (IOException e) {
            // The JDK decoding stream reports malformed Base64 as an IOException, so any read
            // failure is rethrown as corruption of the delegate, keeping the original cause.
            throw new CorruptTunnelException(delegate, "error while Base64 decoding", e);
        }
    }

    @Override
    public long position() throws IOException {
        return delegate.position();
    }

    @Override
    public boolean isOpen() {
        return delegate.isOpen();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @NotNull
    @Override
    public String debugInfo() {
        return "Base64DecodingTunnel->" + delegate.debugInfo();
    }
}
