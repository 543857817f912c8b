package com.calnolio.base.io.ram;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.particle.RParticleTunnel;

public interface RRamTunnel extends RRandomAccessByteTunnel, RParticleTunnel {

    /**
     * @return The current position.
     */
    @Override
    long position();

    /**
     * @return The current size.
     */
    @Override
    long size();

    @Override
    default boolean available() {

        return size() > position();
    }

    /**
     * @param newPosition A new position.
     * @return this.
     */
    @Override
    RRamTunnel position(long newPosition);

    /**
     * Just a convenience version of {@link #position(long)} performing {@code position(0L)}.
     *
     * @return this.
     */
    @Override
    default RRamTunnel start() {

        return position(0L);
    }

    /**
     * Just a convenience version of {@link #position(long)} performing {@code position(size())}.
     *
     * @return this.
     */
    @Override
    default RRamTunnel end() {

        return position(size());
    }
}
