/*
 * Encodes the bytes written to it as Base64 into an underlying writable byte tunnel by bridging
 * that tunnel to a JDK OutputStream, wrapping it with the given Base64.Encoder and bridging the
 * result back into the tunnel that every method forwards to.
 */
package com.calnolio.base.io.base64._internal;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.WByteTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Base64;

import org.jetbrains.annotations.NotNull;

public final class Base64EncodingTunnel implements WByteTunnel {

    private final WByteTunnel delegate;

    public Base64EncodingTunnel(WByteTunnel underlying, Base64.Encoder encoder) {
        // the tunnel is bridged to a jdk stream, encoded by the jdk encoder and bridged back
        delegate = JdkIoBridge.asYdkWByteTunnel(encoder.wrap(JdkIoBridge.asJdkOutputStream(underlying)), underlying.debugInfo());
    }

    @Override
    public WByteTunnel write(@NotNull ByteBuffer from) throws IOException {
        delegate.write(from);
        // Returns this wrapper rather than the delegate's result, so chained writes still pass
        // through the encoder.
        return this;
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
        // The JDK encoding stream writes out any leftover input bytes when it is closed, so the
        // encoded output may be incomplete until then.
        delegate.close();
    }

    @NotNull
    @Override
    public String debugInfo() {
        return "Base64EncodingTunnel->" + delegate.debugInfo();
    }
}
