package com.calnolio.base.io.bytes;

import com.calnolio.base.io.RTunnel;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 'Byte' in opposite of 'Particle', denoting an 8 bit tunnel
 */
public interface RByteTunnel extends ByteTunnel, RTunnel {

    /**
     * Return whether one or more bytes can be read from this tunnel.<br/>
     * Returned false only after reading all bytes.
     */
    boolean available() throws IOException;

    /**
     * Reads at least 1 byte into the given byte buffer, and asserts it directly, and returns the same buffer instance.
     * Reading 0 bytes is possible only if there is none remaining to be read.
     * Reading one more can later then lead to an exception.
     */
    ByteBuffer read(ByteBuffer into) throws IOException;

    /**
     * Fills `into` completely or throws IOException once the tunnel runs out; bytes read before
     * that stay in `into`.
     */
    default ByteBuffer readAll(ByteBuffer into) throws IOException {
        while (into.hasRemaining() && available()) {
            read(into);
        }
        if (into.hasRemaining()) {
            throw new IOException("could not read all bytes");
        }
        return into;
    }

    /**
     * Transfers all remaining bytes of this tunnel into the target tunnel.
     */
    default void transferRemaining(WByteTunnel into) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(16384);
        // Ends on the first read that delivers no bytes.
        while (InternalIOSugar.readAndReturnNumberOfBytesRead(this, buffer) > 0) {
            into.write(buffer.flip());
            // A write may accept only part of the buffer, so it is repeated until the buffer is
            // drained.
            while (buffer.hasRemaining()) {
                into.write(buffer);
            }
            buffer.clear();
        }
    }

    /**
     * Reads all remaining bytes from this tunnel into a byte-array.
     * This has as little overhead as possible and to it's best tries to avoid any extra memory usage.
     * Meaning, such a tunnel should support and prefer returning it's internal data after only slicing
     */
    default byte[] readRemaining() throws IOException {
        // Goes through an in-memory tunnel, which start() rewinds before it is read back.
        WRamTunnel ram = RamTunnels.of();
        transferRemaining(ram);
        return ram.start().readRemaining();
    }
}
