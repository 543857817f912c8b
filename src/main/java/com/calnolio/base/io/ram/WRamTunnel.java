package com.calnolio.base.io.ram;

import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.nio.ByteBuffer;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public interface WRamTunnel extends WRandomAccessByteTunnel, WParticleTunnel, RRamTunnel {

    /**
     * Write a bunch of {@link ByteBuffer} data.
     *
     * @param source The source data for being written into the tunnel.
     * @return this {@link WRamTunnel}.
     */
    @Override
    WRamTunnel write(final @NotNull ByteBuffer source);

    /**
     * @param newPosition A new position.
     * @return this.
     */
    @Override
    WRamTunnel position(long newPosition);

    /**
     * Just a convenience version of {@link #position(long)} performing {@code position(0L)}.
     *
     * @return this.
     */
    @Override
    default WRamTunnel start() {

        return position(0L);
    }

    /**
     * Just a convenience version of {@link #position(long)} performing {@code position(size())}.
     *
     * @return this.
     */
    @Override
    @SneakyThrows
    default WRamTunnel end() {

        return position(size());
    }

    @Override
    WRamTunnel writeByte(final byte value);

    @Override
    WRamTunnel writeShort(final short value);

    @Override
    WRamTunnel writeInt(final int value);

    @Override
    WRamTunnel writeLong(final long value);

    @Override
    WRamTunnel writeFloat(final float value);

    @Override
    WRamTunnel writeDouble(final double value);

    @Override
    WRamTunnel writeCodePoint(final int codePoint);

    @Override
    WRamTunnel writeCharSequence(final @NotNull CharSequence chars);

}
