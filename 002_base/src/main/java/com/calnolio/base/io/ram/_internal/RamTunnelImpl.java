/*
 * Keeps a growable in-memory byte store that is read and written through one shared cursor, much
 * like a random-access file. A single ByteBuffer holds all the state: its limit is the stored
 * size, its position is the cursor, and its capacity is the room left before the store must grow.
 * Writes go through prepareWrite, which reallocates a larger copy when the cursor plus the new
 * bytes would pass capacity, and raises the limit when they pass the old size. Reads go through
 * prepareRead, which rejects reads past the size. A flag records whether the latest access was a
 * one-byte read, so undoReadByte can step the cursor back by one.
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

    /**
     * Replaced by a larger copy on growth, so outside references to the old buffer stop seeing
     * later writes.
     */
    private ByteBuffer storage;
    /**
     * True only right after a one-byte read; writes, bulk reads, transfers and seeks to a
     * different position clear it.
     */
    private boolean lastAccessWasByteRead;

    /**
     * Constructor.
     * @param capacity storage size
     *
     */
    public RamTunnelImpl(int capacity) {
        this(ByteBuffer.allocate(capacity));
        // Start empty: the limit is the size, so the whole capacity is spare room for writes
        // rather than zero-filled content.
        storage.limit(0);
    }

    /**
     * Constructor.
     * @param storage storage
     */
    public RamTunnelImpl(@NotNull ByteBuffer storage) {
        // The buffer's current limit becomes the size and its position becomes the cursor; growing
        // calls array(), so this buffer needs an accessible backing array once writes pass its
        // capacity.
        this.storage = storage;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void transfer(long offset, long numberOfBytes, WByteTunnel tunnel) throws IOException {
        final int limit = storage.limit();
        // The range must lie within the stored size; for example, size 10 allows transfer(4, 6)
        // but rejects transfer(4, 7).
        if (offset < 0 || offset > limit || numberOfBytes < 0 || offset + numberOfBytes > limit) throw new IllegalArgumentException();

        if (numberOfBytes <= 0) return;

        lastAccessWasByteRead = false;
        // Narrow the view to the range so the target tunnel cannot consume bytes beyond it; for
        // example, size 10 and transfer(2, 5) give position 2 and limit 7.
        storage.limit((int) (offset + numberOfBytes)).position((int) offset); // pos + len <= limit guaranteed
        try {
            tunnel.write(storage);
            // A partial write is reported as an error rather than as a short count.
            if (storage.hasRemaining()) throw new IOException("could not transfer numberOfBytes, remaining: " + storage.remaining());
        } finally {
            // Only the limit is restored; the cursor stays where the target stopped, which is
            // offset + numberOfBytes after a full transfer.
            storage.limit(limit); // limit guaranteed to be between pos (which is pos + len) and capacity
        }
    }

    @Override
    public long size() {
        return storage.limit();
    }

    @Override
    public long position() {
        return storage.position();
    }

    @Override
    public WRamTunnel position(long newPosition) {
        if (newPosition < 0 || newPosition > size()) throw new IllegalArgumentException();
        // Seeking to the current position leaves the flag alone, so undoReadByte still works after
        // it.
        if (newPosition != position()) {
            lastAccessWasByteRead = false;
            storage.position((int) newPosition); // newPosition between 0 and limit
        }
        return this;
    }

    @Override
    public byte[] peekBytes(int length) throws IOException {
        if (length < 1 || length > 1024) throw new IllegalArgumentException("length must be 1..1024, was" + length);
        if (storage.remaining() < length) throw new IOException("not enough remaining bytes in buffer, toBePeeked: " + length + ", remaining: " + storage.remaining());
        final int position = storage.position();
        final byte[] dst = new byte[length]; // Allocate on each execution
        storage.get(dst); // capacity guaranteed
        assert storage.position() == position + length;
        // Restore the cursor so peeking consumes nothing; the undo flag is left as it was.
        storage.position(position);
        return dst;
    }

    @Override
    public ByteBuffer read(ByteBuffer buffer) {
        if (buffer.remaining() > 0) {
            lastAccessWasByteRead = false;
            InternalIOSugar.transferAsMuchAsPossible(storage, buffer);
        }
        return buffer;
    }

    /**
     * {@inheritDoc}
     * @return true
     */
    @Override
    public boolean isFlushable() {
        return true;
    }

    @Override
    public WRamTunnel write(@NotNull ByteBuffer buffer) {
        final int numberOfBytesToBeWritten = buffer.remaining();
        if (numberOfBytesToBeWritten > 0) {
            lastAccessWasByteRead = false;
            // May replace storage with a larger buffer, so the put below must go through the field
            // after this call.
            prepareWrite(numberOfBytesToBeWritten);
            storage.put(buffer); // enough capacity guaranteed
            assert !buffer.hasRemaining();
        }
        return this;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public WRamTunnel writeByte(byte v) {
        prepareWrite(1);
        storage.put(v);
        return this;
    }

    @Override
    public WRamTunnel writeShort(short v) {
        // Multi-byte values use the storage buffer's byte order, which is big-endian for buffers
        // created by allocate or wrap.
        prepareWrite(2);
        storage.putShort(v);
        return this;
    }

    @Override
    public WRamTunnel writeInt(int v) {
        prepareWrite(4);
        storage.putInt(v);
        return this;
    }

    @Override
    public WRamTunnel writeLong(long v) {
        prepareWrite(8);
        storage.putLong(v);
        return this;
    }

    @Override
    public WRamTunnel writeFloat(float v) {
        prepareWrite(4);
        storage.putFloat(v);
        return this;
    }

    @Override
    public WRamTunnel writeDouble(double v) {
        prepareWrite(8);
        storage.putDouble(v);
        return this;
    }

    @Override
    public WRamTunnel writeCodePoint(int codePoint) {
        try {
            InternalIOSugar.writeCodePointUTF8(this, codePoint);
        } catch (IOException e) {
            // The in-memory writes here declare no IOException, so any such exception from the
            // helper is rethrown unchecked.
            throw new ShouldNeverHappenException(e);
        }
        return this;
    }

    @Override
    public WRamTunnel writeCharSequence(@NotNull CharSequence s) {
        try {
            InternalIOSugar.writeCharSequenceUTF8(this, s);
        } catch (IOException e) {
            throw new ShouldNeverHappenException(e);
        }
        return this;
    }

    @Override
    public byte readByte() throws IOException {
        prepareRead(1);
        return storage.get();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return InternalIOSugar.readUnsignedByte(this);
    }

    @Override
    public void undoReadByte() {
        if (!lastAccessWasByteRead) throw new IllegalStateException("call only if the last access to this tunnel was readByte or readUnsignedByte");
        assert storage.position() > 0;
        storage.position(storage.position() - 1);
    }

    @Override
    public short readShort() throws IOException {
        prepareRead(2);
        return storage.getShort();
    }

    @Override
    public int readInt() throws IOException {
        prepareRead(4);
        return storage.getInt();
    }

    @Override
    public long readLong() throws IOException {
        prepareRead(8);
        return storage.getLong();
    }

    @Override
    public float readFloat() throws IOException {
        prepareRead(4);
        return storage.getFloat();
    }

    @Override
    public double readDouble() throws IOException {
        prepareRead(8);
        return storage.getDouble();
    }

    @Override
    public int readCodePoint() throws IOException {
        return InternalIOSugar.readCodePointUTF8(this);
    }

    @Override
    public @NotNull
    String debugInfo() {
        return "RamTunnel";
    }

    private void prepareRead(int toBeRead) throws IOException {
        assert toBeRead >= 1;
        // Only a one-byte read makes undoReadByte legal; wider reads clear the flag.
        lastAccessWasByteRead = (toBeRead == 1);
        if (storage.remaining() < toBeRead) throw new IOException("not enough remaining bytes in buffer, toBeRead: " + toBeRead + ", remaining: " + storage.remaining());
    }

    private void prepareWrite(int numberOfBytesToBeWritten) {
        assert numberOfBytesToBeWritten >= 0;
        assert storage.capacity() >= 0;
        lastAccessWasByteRead = false;

        // Past Integer.MAX_VALUE the sum wraps to a negative value, which the check below routes
        // to reallocation.
        final int requestedLength = storage.position() + numberOfBytesToBeWritten; // may overflow to negative
        if ((requestedLength > storage.capacity() || requestedLength < 0)) {
// Reallocation needed
            final int reallocatedLength = InternalListSugar.newCapacity(storage.capacity(), requestedLength);
            // Copy the old bytes into a larger array; wrap sets position 0 and the limit to the
            // new length, so the next line restores the old size and cursor.
            final ByteBuffer reallocatedStorage = ByteBuffer.wrap(Arrays.copyOf(storage.array(), reallocatedLength), 0, reallocatedLength);
            reallocatedStorage.limit(storage.limit()).position(storage.position()); // pos between 0 and capacity guaranteed
            storage = reallocatedStorage;
        }
        // Writing inside the existing size overwrites in place, and only writing past it grows the
        // size; for example, size 10, position 4 and an 8-byte write raise the limit to 12.
        if (requestedLength > storage.limit()) storage.limit(requestedLength); // pos <= limit <= capacity guaranteed
    }
}
