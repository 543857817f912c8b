/*
 * Static adapters convert between JDK streams and channels and the library's tunnels and
 * iterables. Read side: an InputStream is first turned into a ReadableByteChannel and then wrapped
 * as a tunnel, while the reverse goes tunnel to channel to stream through Channels. Write side: an
 * OutputStream is wrapped directly with an optional flushable flag, and streams come back through
 * a WritableByteChannel. A Java Stream becomes an IoIterable whose close closes the Stream.
 */
package com.calnolio.base.io;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.io._internal.RByteChannelTunnel;
import com.calnolio.base.io._internal.RByteTunnelChannel;
import com.calnolio.base.io._internal.WByteChannelTunnel;
import com.calnolio.base.io._internal.WByteTunnelChannel;
import com.calnolio.base.io._internal.WOutputStreamTunnel;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar._internal._iterable.WrappingIoIterable;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public final class JdkIoBridge {
    private JdkIoBridge() {
    }

    public static <E> IoIterable<E> asYdkIoIterable(Stream<E> stream) {
        // Each iterator() call asks the Stream for a fresh iterator, but a Java Stream can be
        // traversed only once, so a second call throws IllegalStateException.
        return new WrappingIoIterable<>(stream::close, new AbstractObjectIterable<E>() {
            @NotNull
            public ObjectIterator<E> iterator() {
                return JdkCollectionBridge.asYdkObjectIterator(stream.iterator());
            }
        });
    }

    public static RByteTunnel asYdkRByteTunnel(ReadableByteChannel readableByteChannel, @NotNull String debugInfo) {
        return new RByteChannelTunnel(readableByteChannel, debugInfo);
    }

    public static RByteTunnel asYdkRByteTunnel(InputStream inputStream, @NotNull String debugInfo) {
        // Channels.newChannel adapts the stream so the same channel-based tunnel serves both
        // overloads.
        return new RByteChannelTunnel(Channels.newChannel(inputStream), debugInfo);
    }

    @NotNull
    public static ReadableByteChannel asJdkReadableByteChannel(RByteTunnel bt) {
        return new RByteTunnelChannel(bt);
    }

    @NotNull
    public static InputStream asJdkInputStream(@NotNull RByteTunnel bt) {
        // Builds on the channel adapter, so the stream reads through RByteTunnelChannel into the
        // tunnel.
        return Channels.newInputStream(asJdkReadableByteChannel(bt));
    }

    public static WByteTunnel asYdkWByteTunnel(WritableByteChannel writableByteChannel, @NotNull String debugInfo) {
        return new WByteChannelTunnel(writableByteChannel, debugInfo);
    }

    public static WByteTunnel asYdkWByteTunnel(OutputStream outputStream, @NotNull String debugInfo) {
        // Defaults flushable to false.
        return asYdkWByteTunnel(outputStream, false, debugInfo);
    }

    public static WByteTunnel asYdkWByteTunnel(OutputStream outputStream, boolean flushable, @NotNull String debugInfo) {
        return new WOutputStreamTunnel(outputStream, flushable, debugInfo);
    }

    @NotNull
    public static WritableByteChannel asJdkWritableByteChannel(@NotNull WByteTunnel bt) {
        return new WByteTunnelChannel(bt);
    }

    @NotNull
    public static OutputStream asJdkOutputStream(@NotNull WByteTunnel bt) {
        // Layers Channels.newOutputStream over WByteTunnelChannel, so writes reach the tunnel
        // through the channel adapter.
        return Channels.newOutputStream(asJdkWritableByteChannel(bt));
    }
}
