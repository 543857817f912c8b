package com.calnolio.base.io.bytes;

import com.calnolio.base.io.Tunnel;

import java.io.IOException;

/**
 * 'Byte' in opposite of 'Particle', denoting an 8 bit tunnel
 * In opposite of legacy-IO, this interface makes a clear distinction between Reading and Writing
 * A real world analogon of tunnel would be a bike-tunnel. People choose a direction and then enter the tunnel. After finishing the ride, the zone behind the tunnel cannot be assumed anymore.
 * Likewise the implementation is responsible to not dead lock, if reading and writing with different threads.
*/
public interface ByteTunnel extends Tunnel {

    /**
     * Copies all remaining bytes from the given source tunnel to the given target tunnel, and closes both tunnels
     */
    static void copy(RByteTunnel source, WByteTunnel target) throws IOException {
        try (source; target) {
            source.transferRemaining(target);
        }
    }

    /**
     * The tunnels current position
     * returns 0 initially
     * incremented by at least 1 with each byte read/write
     * equals total number of bytes read/written since opening of the tunnel
     * does not change after closing
     * random access tunnels are free to modify the position as they wish
     *
     */
    long position() throws IOException;
}
