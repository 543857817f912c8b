/*
 * Reads primitives and code points from a byte tunnel through an 8 KiB buffer. The unread bytes
 * are array[readPos, limit), and bufferOffset is the source position of array[0], so position() is
 * the sum of the two. Each typed read first calls requireBytes, which uses tryFill to compact the
 * buffer and pull more bytes when too few remain. Multi-byte values are then decoded big-endian.
 * The lastWasByte flag records whether the last access was a single-byte read, which is the only
 * case undoReadByte accepts.
 */
package com.calnolio.base.io.particle._internal;

import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.particle.RParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class RParticleTunnelImpl implements RParticleTunnel
{

    private static final int BUFFER_SIZE = 8 * 1024;

    private final RByteTunnel source;
    private final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
    private final byte[] array = buffer.array();
    private int readPos;
    private int limit;
    /**
     * Set by requireBytes(1) and cleared by the other reads, peeks and code point reads.
     */
    private boolean lastWasByte;
    /**
     * Source position of array[0]. It advances when compact drops consumed bytes and when read
     * copies bytes straight from the source.
     */
    private long bufferOffset;

    public RParticleTunnelImpl(@NotNull final RByteTunnel source)
    {
        this.source = source;
    }


    @Override
    public boolean isOpen()
    {
        return source.isOpen();
    }

    @Override
    public void close() throws IOException
    {
        source.close();
    }

    @Override
    @NotNull
    public String debugInfo()
    {
        return "RParticleTunnel->" + source.debugInfo();
    }

    @Override
    public long position()
    {
        return bufferOffset + readPos;
    }

    @Override
    public boolean available() throws IOException
    {
        return tryFill(1);
    }

    @Override
    public byte[] peekBytes(final int numberOfBytesToRead) throws IOException
    {
        // The 1024 cap keeps every peek well inside the 8 KiB buffer, so the size assertion in
        // tryFill holds.
        if (numberOfBytesToRead < 1 || numberOfBytesToRead > 1024)
            throw new IllegalArgumentException("length must be 1..1024, was" + numberOfBytesToRead);
        if (!tryFill(numberOfBytesToRead))
            throw new IOException("not enough bytes available; needed: " + numberOfBytesToRead + ", available: " + remaining());
        lastWasByte = false;
        // readPos is not advanced, so the next read returns the peeked bytes again.
        return Arrays.copyOfRange(array, readPos, readPos + numberOfBytesToRead);
    }

    @Override
    public ByteBuffer read(final ByteBuffer dst) throws IOException
    {
        final int initialRemaining = dst.remaining();
        if (initialRemaining > 0)
        {
            lastWasByte = false;
            final int bytesFromThis = Math.min(initialRemaining, remaining());
            if (bytesFromThis > 0)
            {
                dst.put(array, readPos, bytesFromThis);
                readPos += bytesFromThis;
                assert readPos <= limit;
            }
            if (!dst.hasRemaining())
                return dst;
            assert remaining() == 0;
            // buffer is exhausted: read the rest directly from the source
            final int startPosition = dst.position();
            source.read(dst);
            // Bytes read past the buffer are added to bufferOffset so that position() stays right.
            // Example: with bufferOffset 100 and readPos = limit = 50, a direct 30-byte read makes
            // bufferOffset 130 and position() 180.
            bufferOffset += (dst.position() - startPosition);
        }
        return dst;
    }

    @Override
    public byte readByte() throws IOException
    {
        requireBytes(1);
        return array[readPos++];
    }

    @Override
    public int readUnsignedByte() throws IOException
    {
        return readByte() & 0xFF;
    }

    @Override
    public void undoReadByte()
    {
        // Stepping back one byte is accepted only directly after a single-byte read.
        if (lastWasByte)
        {
            assert readPos > 0;
            readPos--;
        }
        else
            throw new IllegalStateException("call only if the last access to this tunnel was readByte or readUnsignedByte");
    }

    @Override
    public short readShort() throws IOException
    {
        requireBytes(2);
        // Big-endian: the first byte becomes the high byte, and & 0xFF stops each byte from being
        // sign-extended.
        return (short)((array[readPos++] & 0xFF) << 8 | array[readPos++] & 0xFF);
    }

    @Override
    public int readInt() throws IOException
    {
        requireBytes(4);
        return (array[readPos++] & 0xFF) << 24 |
                (array[readPos++] & 0xFF) << 16 |
                (array[readPos++] & 0xFF) << 8 |
                (array[readPos++] & 0xFF);
    }

    @Override
    public long readLong() throws IOException
    {
        requireBytes(8);
        // Each byte is widened to long before it is masked and shifted, because an int shift by 32
        // or more would wrap around.
        return ((long)array[readPos++] & 0xFF) << 56 |
                ((long)array[readPos++] & 0xFF) << 48 |
                ((long)array[readPos++] & 0xFF) << 40 |
                ((long)array[readPos++] & 0xFF) << 32 |
                ((long)array[readPos++] & 0xFF) << 24 |
                ((long)array[readPos++] & 0xFF) << 16 |
                ((long)array[readPos++] & 0xFF) << 8 |
                ((long)array[readPos++] & 0xFF);


    }

    @Override
    public float readFloat() throws IOException
    {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() throws IOException
    {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public int readCodePoint() throws IOException
    {
        final int result = InternalIOSugar.readCodePointUTF8(this);
        // The flag is cleared after the helper returns, so undoReadByte is refused right after a
        // code point whatever reads the helper made on this tunnel.
        lastWasByte = false;
        return result;
    }

    private void requireBytes(final int numberOfBytes) throws IOException
    {
        assert numberOfBytes > 0;
        if (!tryFill(numberOfBytes))
            throw new IOException("not enough bytes available; needed: " + numberOfBytes + ", available: " + remaining());
        // Only single-byte reads enable undoReadByte.
        lastWasByte = numberOfBytes == 1;
    }

    private boolean tryFill(final int numberOfBytesNeeded) throws IOException
    {
        assert numberOfBytesNeeded > 0 && numberOfBytesNeeded <= BUFFER_SIZE;
        final int remaining = remaining();
        assert remaining >= 0;
        if (remaining >= numberOfBytesNeeded)
            return true;
        // When the source is exhausted the buffer is left untouched, and the caller sees too few
        // bytes.
        if (!source.available())
            return false;
        final int missing = numberOfBytesNeeded - remaining;
        // Example: with limit 8190 and readPos 8188, readInt needs 4 bytes, so missing is 2 and
        // compact must fetch at least 2 more bytes.
        compact(missing);
        // The source may run dry during compact, so the count is checked again.
        return remaining() >= numberOfBytesNeeded;

    }

    private int remaining()
    {
        return limit - readPos;
    }

    private void compact(final int missing) throws IOException
    {
        buffer.clear();
        // Consumed bytes are dropped, so their count moves into bufferOffset before readPos resets
        // to 0, and position() stays unchanged.
        bufferOffset += readPos;
        final int remaining = remaining();
        if (remaining > 0)
        {
            System.arraycopy(array, readPos, array, 0, remaining);
            // New data is appended after the kept bytes.
            buffer.position(remaining);
        }
        int bytesFilled = 0;
        // Reading stops once missing bytes have arrived or the source ends, although a single
        // source read may fill past missing, up to the buffer capacity.
        while (bytesFilled < missing && source.available())
        {
            final int startPosition = buffer.position();
            source.read(buffer);
            bytesFilled += (buffer.position() - startPosition);
        }

        readPos = 0;
        limit = buffer.position();
    }

}
