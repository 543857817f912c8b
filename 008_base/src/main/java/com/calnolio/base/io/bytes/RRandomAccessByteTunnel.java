/*
 * Readable byte tunnel with a known size and a movable position, whose defaults build
 * availability, whole-rest reads and range copies from size, position and read. readRemaining
 * sizes one array from size minus position and fills it through readAll, while transferRemaining
 * hands the span from the current position to the end to transfer. transfer seeks first, then
 * moves the position as it reads.
 */
package com.calnolio.base.io.bytes;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface RRandomAccessByteTunnel extends RByteTunnel {
    long size() throws IOException;

    @Override
    long position() throws IOException;

    RRandomAccessByteTunnel position(long wTo) throws IOException;

    @Override
    default boolean available() throws IOException {
        try {
            // A byte is available only while the position is strictly before the size.
            return size() > position();
        } catch (IOException error) {
            throw passThrough(error);
        }
    }

    default RRandomAccessByteTunnel start() throws IOException {
        return position(0);
    }

    default RRandomAccessByteTunnel end() throws IOException {
        return position(size());
    }

    default int offset() {
        return 0;
    }

    default void provideAad(WParticleTunnel krpcMessage) throws IOException {
    }

    @Override
    default byte[] readRemaining() throws IOException {
        long pos = position();
        long remaining = size() - pos;
        try {
            // Rejects counts too large for the int cast and array allocation below.
            if (remaining > Integer.MAX_VALUE - 100) {
                throw new IOException("to many bytes: " + remaining);
            }
        } catch (IOException error) {
            throw passThrough(error);
        }
        return readAll(ByteBuffer.allocate((int) remaining)).array();
    }

    /**
     * transfer a block of this tunnel to the target
     *
     * @param wFrom start
     */
    default void transfer(long wFrom, long wLength, WByteTunnel target) throws IOException {
        try {
            // The range must start within 0..size, have a non-negative length and end at or before
            // size; otherwise IllegalArgumentException is thrown.
            if (wFrom < 0 || wFrom > size() || wLength < 0)
                throw new IllegalArgumentException();
            try {
                if (wFrom + wLength > size()) {
                    throw new IllegalArgumentException();
                }
            } catch (IOException error) {
                throw passThrough(error);
            }
        } catch (IOException error) {
            throw passThrough(error);
        }
        position(wFrom);

        // The buffer is never larger than 0xFFFF bytes or the tunnel, e.g. a 100-byte tunnel gets
        // a 100-byte buffer.
        ByteBuffer localBuffer = ByteBuffer.allocate((int) Math.min(0xFFFF, size()));

        int bytesRead;
        // Each pass caps the read at the bytes still owed, e.g. 70000 bytes with a 65535-byte
        // buffer reads 65535, then 4465.
        while ((bytesRead = InternalIOSugar.readAndReturnNumberOfBytesRead(this, localBuffer.rewind().limit((int) Math.min(wLength, localBuffer.capacity())))) > 0) {
            wLength -= bytesRead;
            target.write(localBuffer.flip());
            // Writes may take only part of the buffer, so this repeats until it is drained.
            while (localBuffer.hasRemaining()) {
                target.write(localBuffer);
            }
        }
        // A read returning nothing before the length is reached ends the loop early.
        if (wLength != 0) {
            try {
                throw new IOException("could not transfer all bytes, remaining: " + wLength);
            } catch (IOException error) {
                throw passThrough(error);
            }
        }
    }

    @Override
    default void transferRemaining(WByteTunnel target) throws IOException {
        transfer(position(), size() - position(), target);
    }

    private static IOException passThrough(IOException error) {
        return error;
    }
}
