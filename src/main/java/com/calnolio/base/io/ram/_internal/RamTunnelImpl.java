/*
 * Keeps a growable in-memory byte store behind the tunnel interface, using one ByteBuffer whose
 * position is the tunnel cursor and whose limit is the data size. Writes call ensureCapacity
 * first, which copies into a larger array when needed and moves the limit forward past newly added
 * bytes. Reads go through prepareRead, which checks the remaining bytes and records whether the
 * access was a single byte. That flag is the only state besides the buffer, and every other access
 * clears it, so undoReadByte works only directly after a one-byte read.
 */
package com.calnolio.base.io.ram._internal;

import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class RamTunnelImpl implements WRamTunnel {

    private ByteBuffer buffer;  // position is paralleled by our tunnel position

    /**
     * true if the last access was a single-byte read, which allows undoReadByte to step back one byte;
     * every other access (including "position") resets it
     */
    private boolean lastAccessWasReadByte;

    public RamTunnelImpl(int maximalCapacity) {
        this(ByteBuffer.allocate(maximalCapacity));
        // Position is already 0 after allocate, so limit 0 makes size() report 0 while all of the
        // capacity stays free for writes.
        buffer.limit(0);  // start empty, the allocated capacity is only room for writing
    }

    public RamTunnelImpl(@NotNull ByteBuffer nioBuffer) {
        buffer = nioBuffer;
    }

    /** {@inheritDoc} */
    @Override
    public byte[] peekBytes(int length) throws IOException {
        // Peeks are bounded to 1..1024 bytes, and fewer remaining bytes fail with an IOException
        // instead of returning a shorter array.
        if (length < 1 || length > 1024) {
            throw new IllegalArgumentException("length must be 1..1024, was" + length);
        }
        if (buffer.remaining() < length) {
            throw new IOException("not enough remaining bytes in buffer, toBePeeked: " + length + ", remaining: "
                    + buffer.remaining());
        }
        // peek reads directly from the NIO buffer and does not touch lastAccessWasReadByte
        final int initPosition = buffer.position();
        final byte[] out = new byte[length];
        buffer.get(out);
        assert buffer.position() == initPosition + length;
        // Restoring the position makes peek leave the cursor unchanged, so the next read returns
        // the same bytes again.
        buffer.position(initPosition);
        return out;
    }

    /** {@inheritDoc} */
    @Override
    public ByteBuffer read(ByteBuffer localBuffer) {
        // An empty target buffer is a no-op that even keeps the flag, so undoReadByte stays
        // allowed after it.
        if (localBuffer.remaining() > 0) {
            lastAccessWasReadByte = false;
            InternalIOSugar.transferAsMuchAsPossible(buffer, localBuffer);
        }
        return localBuffer;
    }

    /** {@inheritDoc} */
    @Override
    public long size() {
        return buffer.limit();
    }

    /** {@inheritDoc} */
    @Override
    public long position() {
        return buffer.position();
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel position(long newPosition) {
        // The end position equals size() and is allowed: with 12 bytes stored, position(12) is
        // valid and position(13) throws.
        if (newPosition < 0 || newPosition > size()) {
            throw new IllegalArgumentException();
        }
        // Setting the current position again is not counted as an access, so a pending
        // undoReadByte stays possible.
        if (newPosition != position()) {
            lastAccessWasReadByte = false;
            buffer.position((int) newPosition);
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel write(@NotNull ByteBuffer localBuffer) {
        final int sourceRemaining = localBuffer.remaining();
        if (sourceRemaining > 0) {
            lastAccessWasReadByte = false;
            // Growing and extending the limit first is what lets put succeed past the old end
            // instead of overflowing.
            ensureCapacity(sourceRemaining);
            buffer.put(localBuffer);
            assert !localBuffer.hasRemaining();
        }
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void transfer(long offset, long numberOfBytes, WByteTunnel destination) throws IOException {
        // The full size is saved because the limit is narrowed below, and the finally block
        // restores it even if the destination write throws.
        final int currentSize = buffer.limit();
        if (offset < 0 || offset > currentSize || numberOfBytes < 0 ||
                (offset + numberOfBytes) > currentSize) {
            throw new IllegalArgumentException();
        }
        // A zero-length transfer returns before the flag is cleared, so it does not count as an
        // access.
        if (numberOfBytes  <= 0) return;   // special case: nothing to do
        lastAccessWasReadByte = false;
        // narrow the buffer to the requested range and hand it to the destination without copying
        buffer.limit((int)(offset + numberOfBytes)).position((int) offset);
        try {
            destination.write(buffer);
            // A destination that consumed only part of the range is reported as a failure.
            if (buffer.hasRemaining()) {
                throw new IOException("could not transfer numberOfBytes, remaining: " + buffer.remaining());
            }
        } finally {
            buffer.limit(currentSize);
        }
    }

    /** {@inheritDoc} */
    @Override public void flush() {/* NOP */}

    /** {@inheritDoc} */
    @Override public boolean isFlushable() {
        return true;
    }

    /** {@inheritDoc} */
    @Override public boolean isOpen() {
        return true;
    }

    /** {@inheritDoc} */
    @Override public void close() {/* NOP */}

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeByte(byte value) {
        // Writing inside existing data overwrites it in place and leaves the size unchanged; only
        // writes past the limit grow the size.
        ensureCapacity(1);
        buffer.put(value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeShort(short value) {
        ensureCapacity(2);
        // Multi-byte values use the buffer's byte order, which is big-endian for buffers allocated
        // or grown by this class.
        buffer.putShort(value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeInt(int value) {
        ensureCapacity(4);
        buffer.putInt(value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeLong(long value) {
        ensureCapacity(8);
        buffer.putLong(value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeFloat(float value) {
        ensureCapacity(4);
        buffer.putFloat(value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeDouble(double value) {
        ensureCapacity(8);
        buffer.putDouble(value);
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeCodePoint(int codePoint) {
        try {
            // The UTF-8 helper declares IOException, but writes into memory never raise it here,
            // so any such exception is wrapped as unchecked.
            InternalIOSugar.writeCodePointUTF8(this, codePoint);
            return this;
        } catch (IOException e) {
            throw new ShouldNeverHappenException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public WRamTunnel writeCharSequence(@NotNull CharSequence sequence) {
        try {
            InternalIOSugar.writeCharSequenceUTF8(this, sequence);
            return this;
        } catch (IOException e) {
            throw new ShouldNeverHappenException(e);
        }
    }

    /** {@inheritDoc} */
    @Override public byte readByte() throws IOException {
        // Only this one-byte read sets the flag that undoReadByte needs.
        prepareRead(1);
        return buffer.get();
    }

    /** {@inheritDoc} */
    @Override
    public int readUnsignedByte() throws IOException {
        return InternalIOSugar.readUnsignedByte(this);
    }

    /** {@inheritDoc} */
    @Override
    public void undoReadByte() {
        if (!lastAccessWasReadByte) {
            throw new IllegalStateException("call only if the last access to this tunnel was readByte or readUnsignedByte");
        }
        assert buffer.position() > 0;
        // The single-byte read just advanced the position by one, so stepping back returns exactly
        // to that byte.
        buffer.position(buffer.position() - 1);
    }

    /** {@inheritDoc} */
    @Override public short readShort() throws IOException {
        prepareRead(2);
        return buffer.getShort();
    }

    /** {@inheritDoc} */
    @Override public int readInt() throws IOException {
        prepareRead(4);
        return buffer.getInt();
    }

    /** {@inheritDoc} */
    @Override public long readLong() throws IOException {
        prepareRead(8);
        return buffer.getLong();
    }

    /** {@inheritDoc} */
    @Override public float readFloat() throws IOException {
        prepareRead(4);
        return buffer.getFloat();
    }

    /** {@inheritDoc} */
    @Override public double readDouble() throws IOException {
        prepareRead(8);
        return buffer.getDouble();
    }

    /** {@inheritDoc} */
    @Override public int readCodePoint() throws IOException {
        return InternalIOSugar.readCodePointUTF8(this);
    }

    /** {@inheritDoc} */
    @Override
    @NotNull
    public String debugInfo() {
        return "RamTunnel";
    }

    // =================================================================================================================
    // Privates

    private void prepareRead(int toBeRead) throws IOException {
        assert toBeRead >= 1;
        // The flag is set before the bounds check, and multi-byte reads clear it, so undoReadByte
        // is rejected after readShort and the wider reads.
        lastAccessWasReadByte = toBeRead == 1;
        if (buffer.remaining() < toBeRead) {
            throw new IOException("not enough remaining bytes in buffer, toBeRead: " + toBeRead +
                    ", remaining: " + buffer.remaining());
        }
    }

    private void ensureCapacity(int additionalBytesNeeded) {
        lastAccessWasReadByte = false;
        // For a cursor at 6 and writeInt, sizeNeeded is 10; with capacity 8 the array is grown,
        // and the limit then moves from 6 to 10.
        int sizeNeeded = buffer.position() + additionalBytesNeeded;
        if (buffer.capacity() < sizeNeeded) {
            // grow into a larger copy of the backing array
            final int newCapacity = InternalListSugar.newCapacity(buffer.capacity(), sizeNeeded);
            byte[] newArray = Arrays.copyOf(buffer.array(), newCapacity);
            ByteBuffer newBuffer = ByteBuffer.wrap(newArray, 0, newCapacity);
            // ByteBuffer.wrap sets the limit to the full new capacity, so the old limit and
            // position must be copied back to keep size and cursor.
            newBuffer.limit(buffer.limit()).position(buffer.position());  // keep limit and position
            buffer = newBuffer;
        }
        // The limit only ever moves forward here, so overwriting bytes before the end never
        // shrinks the stored data.
        if (sizeNeeded > buffer.limit()) {
            // make limit point to end of what has been added
            buffer.limit(sizeNeeded);
        }
    }
}
