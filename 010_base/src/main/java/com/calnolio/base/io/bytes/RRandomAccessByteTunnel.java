package com.calnolio.base.io.bytes;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * In opposite to {@link RByteTunnel}, this interface allows to reread the same bytes multiple times and jumping forward freely
 */
public interface RRandomAccessByteTunnel extends RByteTunnel {

    /**
     * The iniital size of the underlying storage
     * may change after writes
     */
    long size() throws IOException;

    @Override
    long position() throws IOException;

    /**
     * Sets the position of this {@link RRandomAccessByteTunnel};
     * changes made to this tunnel's content are reflected in this {@link RRandomAccessByteTunnel}
     *
     * @return {@link RRandomAccessByteTunnel} for chaining
     */
    RRandomAccessByteTunnel position(long newPosition) throws IOException;

    @Override
    default boolean available() throws IOException {
        return size() > position();
    }

    default RRandomAccessByteTunnel start() throws IOException {
        return position(0);
    }

    default RRandomAccessByteTunnel end() throws IOException {
        return position(size());
    }

    /**
     * The offset where to begin reading
     * 0 is first byte
     * MUST be 0 for {@link WByteTunnel}s
     */
    default int offset() {
        return 0;
    }

    default void provideAad(WParticleTunnel tunnel) throws IOException {
    }

    @Override
    default byte[] readRemaining() throws IOException {
        long before = position();
        long diff = size() - before;
        // Keeps the cast below one array's maximum length of Integer.MAX_VALUE.
        if (diff > 2147483547L) {
            throw new IOException("to many bytes: " + diff);
        }
        return readAll(ByteBuffer.allocate((int) diff)).array();
    }

    default void transfer(long offset, long size, WByteTunnel into) throws IOException {
        // The whole range must lie within 0 to size().
        if (offset < 0 || offset > size() || size < 0 || offset + size > size()) {
            throw new IllegalArgumentException();
        }
        position(offset);
        ByteBuffer buffer = ByteBuffer.allocate((int) Math.min(65535, size()));
        int read;
        long rest = size;
        // The limit is capped at rest so no byte beyond the range is read; once rest reaches 0 the
        // limit is 0 and the loop ends. A short read also ends it.
        while ((read = InternalIOSugar.readAndReturnNumberOfBytesRead(this, buffer.rewind().limit((int) Math.min(rest, buffer.capacity())))) > 0) {
            rest -= read;
            into.write(buffer.flip());
            // One write may not drain the buffer, so writing repeats until it is empty.
            while (buffer.hasRemaining()) {
                into.write(buffer);
            }
        }
        // A nonzero rest means the tunnel ran out before offset + size was reached.
        if (rest != 0) {
            throw new IOException("could not transfer all bytes, remaining: " + rest);
        }
    }

    @Override
    default void transferRemaining(WByteTunnel into) throws IOException {
        transfer(position(), size() - position(), into);
    }
}
