/*
 * Collects primitive values and byte ranges in an 8192-byte heap buffer and forwards them in
 * batches to a wrapped byte tunnel. Each fixed-size writer calls reserve before encoding
 * big-endian bytes straight into the backing array; reserve flushes pending bytes first when the
 * new value would not fit. Flush and close drain the buffer before delegating, so bytes reach the
 * tunnel in call order. Position counts bytes already handed to the tunnel plus those still
 * pending.
 */
package com.calnolio.base.io.particle._internal;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.jetbrains.annotations.NotNull;

public final class WParticleTunnelImpl implements WParticleTunnel {

    private static final int
            BUFFER_SIZE = 8192;

    private final WByteTunnel tunnel;
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
    /**
     * Writers fill this backing array directly by index, so the buffer's own position is never
     * advanced by them; only flushBuffer sets its position and limit.
     */
    private final byte[] array = buffer.array();

    /**
     * Number of bytes at the start of array waiting to be flushed, always between 0 and
     * BUFFER_SIZE.
     */
    private int pendingCount;
    private long flushedBytes;

    public WParticleTunnelImpl(WByteTunnel tunnel) {
        this.tunnel = tunnel;
        assert tunnel.isOpen();
    }

    @Override
    public void flush() throws IOException {

        flushBuffer();
        tunnel.flush();
    }

    @Override
    public boolean isFlushable() {

        return tunnel.isFlushable();
    }

    @Override
    public boolean isOpen() {

        return tunnel.isOpen();
    }

    @Override
    public void close() throws IOException {

        flushBuffer();
        tunnel.close();
    }

    @Override
    public @NotNull String debugInfo() {

        return "WParticleTunnel->" + tunnel.debugInfo();
    }

    @Override
    public long position() {

        // Pending bytes count as written, so the result grows with every write call, not only when
        // data reaches the tunnel.
        return flushedBytes + pendingCount;
    }

    @Override
    public WParticleTunnel write(@NotNull ByteBuffer source) throws IOException {

        final int count = source.remaining();
        if (count == 0) {
            return this;
        }

        if (count <= BUFFER_SIZE) {

            // Copies what still fits; for example with 8000 pending and 500 requested, 192 bytes
            // fill the buffer to 8192 and 308 remain.
            final int chunkSize = Math.min(count, BUFFER_SIZE - pendingCount);
            source.get(array, pendingCount, chunkSize);
            pendingCount += chunkSize;

            final int remainingCount = source.remaining();
            if (remainingCount <= 0) {
                return this;
            }

            // Anything left means the buffer is now full, so reserve always flushes here and the
            // rest (308 in the example) goes to the start of the array.
            reserve(remainingCount);
            assert pendingCount == 0;
            source.get(array, 0, remainingCount);
            pendingCount += remainingCount;

            assert !source.hasRemaining();
            return this;

        } else {

            // Pending bytes are flushed first so they precede the large source in the tunnel,
            // which then receives the source without copying.
            flushBuffer();
            tunnel.write(source);
            flushedBytes += count;

            return this;
        }
    }

    @Override
    public WParticleTunnel writeByte(byte value) throws IOException {

        reserve(1);

        array[pendingCount++] = value;

        return this;
    }

    @Override
    public WParticleTunnel writeShort(short value) throws IOException {

        reserve(2);

        // High byte first, so a short 0x1234 is stored as 0x12 then 0x34.
        array[pendingCount++] = (byte) (value >>> 8);
        array[pendingCount++] = (byte) value;

        return this;
    }

    @Override
    public WParticleTunnel writeInt(int value) throws IOException {

        reserve(4);

        array[pendingCount++] = (byte) (value >>> 24);
        array[pendingCount++] = (byte) (value >>> 16);
        array[pendingCount++] = (byte) (value >>> 8);
        array[pendingCount++] = (byte) value;

        return this;
    }

    @Override
    public WParticleTunnel writeLong(long value) throws IOException {

        reserve(8);

        array[pendingCount++] = (byte) (value >>> 56);
        array[pendingCount++] = (byte) (value >>> 48);
        array[pendingCount++] = (byte) (value >>> 40);
        array[pendingCount++] = (byte) (value >>> 32);
        array[pendingCount++] = (byte) (value >>> 24);
        array[pendingCount++] = (byte) (value >>> 16);
        array[pendingCount++] = (byte) (value >>> 8);
        array[pendingCount++] = (byte) value;

        return this;
    }

    @Override
    public WParticleTunnel writeFloat(float value) throws IOException {

        // Stored as the raw IEEE 754 bit pattern, so the four bytes match writeInt of that
        // pattern.
        writeInt(Float.floatToIntBits(value));

        return this;
    }

    @Override
    public WParticleTunnel writeDouble(double value) throws IOException {

        writeLong(Double.doubleToLongBits(value));

        return this;
    }

    @Override
    public WParticleTunnel writeCodePoint(int codePoint) throws IOException {

        InternalIOSugar.writeCodePointUTF8(this, codePoint);

        return this;
    }

    @Override
    public WParticleTunnel writeCharSequence(@NotNull CharSequence chars) throws IOException {

        InternalIOSugar.writeCharSequenceUTF8(this, chars);

        return this;
    }

    private void reserve(int count) throws IOException {

        // Callers pass at most 8 bytes here, or the size of a write remainder, which is below
        // BUFFER_SIZE.
        assert count <= BUFFER_SIZE;
        if (pendingCount + count <= BUFFER_SIZE) {
            return;
        }

        flushBuffer();
        assert pendingCount == 0;
    }

    private void flushBuffer() throws IOException {

        final int count = pendingCount;
        if (count != 0) {
            // Rewind sets position to 0 and the limit restricts the tunnel to the pending bytes,
            // ignoring stale data beyond them.
            tunnel.write(buffer.rewind().limit(count));
            flushedBytes += count;
            pendingCount = 0;
        }
    }
}
