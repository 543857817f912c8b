package com.calnolio.base.io.ram;

import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list._internal._byte.ByteListTrojan;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.ram._internal.RamTunnelImpl;

import java.io.IOException;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class RamTunnels {

    private RamTunnels() {
    }

    /**
     * @return A fresh (writable) {@link RRamTunnel}.
     */
    public static WRamTunnel of() {

        return ofInitialCapacity(64);
    }

    /**
     * @param initialCapacity The initial capacity that has nothing to do with the {@link RRamTunnel#size()} of the
     *                        returned tunnel but gives it a preassigned amount of memory instead of many small
     *                        re-allocations.
     * @return A fresh (writable) {@link RRamTunnel}.
     */
    public static WRamTunnel ofInitialCapacity( int initialCapacity) {

        return new RamTunnelImpl(initialCapacity);
    }

    /**
     * Wraps a byte array.
     *
     * @param array The byte array to be wrapped.
     * @return A {@link RRamTunnel} wrapping {@code array}.
     */
    public static RRamTunnel wrap(final byte @NotNull [] array) {

        return new RamTunnelImpl(ByteBuffer.wrap(array));
    }

    /**
     * Wraps a {@link ByteBuffer}.
     *
     * @param buffer The {@link ByteBuffer} to be wrapped.
     * @return A {@link RRamTunnel} wrapping {@code buffer}.
     */
    public static RRamTunnel wrap(final @NotNull ByteBuffer buffer) {

        return new RamTunnelImpl(buffer);
    }

    /**
     * Wraps a byte list.
     *
     * @param list The byte list being wrapped into a {@link RRamTunnel}.
     * @return a {@link RRamTunnel} instance wrapping {@code list}.
     */
    public static RRamTunnel wrap(final @NotNull IByteList list) {

        return new RamTunnelImpl(ByteBuffer.wrap(ByteListTrojan.array(list)));
    }

    /**
     * Fully reads and closes {@code tunnel} and returns the read tunnel, rewound to position 0.
     *
     * @param tunnel The tunnel to be fully read.
     * @return A {@link RRamTunnel} representing the fully read and closed {@code tunnel}.
     * @throws IOException in case of I/O problems (e.g. reading from {@code tunnel}).
     */
    @SneakyThrows
    public static RRamTunnel read(final @NotNull RByteTunnel tunnel) throws IOException {

        try (tunnel) {

            final WRamTunnel target = of();
            tunnel.transferRemaining(target);
            return target.start();
        }
    }
}
