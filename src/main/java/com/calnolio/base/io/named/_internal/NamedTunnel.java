/*
 * Wraps an inner random-access byte tunnel so that its content starts after a header made of fixed
 * magic bytes, the name length as a 4-byte big-endian int, the encoded name bytes and a ':' byte.
 * The constructor either writes that header into an empty inner tunnel or reads and checks it, and
 * in both cases leaves the inner cursor just past it. Every later position and size is shifted by
 * the header length, so callers see offsets counted from the first byte after the header. Reads,
 * writes and close pass straight through to the inner tunnels.
 */
package com.calnolio.base.io.named._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NamedTunnel implements WRandomAccessByteTunnel
{

    private static final byte[] magic = {'N', 'a', 'm', 'e', 'd', 'X'};

    /**
     * The private constructor is reached only through the factory handed to
     * InternalIOSugar.openTunnel, together with presetNeedsWrite.
     */
    public static NamedTunnel open(@NotNull final RRandomAccessByteTunnel innerReader,
                                   final @Nullable WRandomAccessByteTunnel innerWriter,
                                   @NotNull final String name,
                                   final boolean presetNeedsWrite) throws OpenTunnelFailedException
    {
        return InternalIOSugar.openTunnel(innerReader, presetNeedsWrite, () -> new NamedTunnel(innerReader, innerWriter, name));
    }


    @NotNull
    private final RRandomAccessByteTunnel inner;
    private final WRandomAccessByteTunnel writer;
    private final byte[] nameBytes;
    private final int headerLength;


    private NamedTunnel(@NotNull final RRandomAccessByteTunnel inner,
                        final @Nullable WRandomAccessByteTunnel writer,
                        @NotNull final String name) throws IOException
    {
        this.inner = inner;
        this.writer = writer;
        assert inner.isOpen() && (writer == null || writer.isOpen());

        nameBytes = InternalIOSugar.encodeString(name);
        // header: magic, name length, name, ':'
        headerLength = magic.length + 4 + nameBytes.length + 1;

        final ByteBuffer buffer = ByteBuffer.allocate(headerLength);
        // A header is written only when a writer exists and the inner tunnel is empty. Every other
        // case, including read-only access to an empty tunnel, takes the checking branch.
        if (writer != null && inner.size() == 0)
        {
            writer.write(buffer.put(magic).putInt(nameBytes.length).put(nameBytes).put((byte) ':').rewind());
        }
        else
        {
            inner.readAll(buffer).rewind();
            // The checks run in header order and each one consumes bytes from the buffer, so the
            // name is compared only after its length has matched.
            if (!Arrays.equals(magic, InternalIOSugar.getBytes(buffer, magic.length)))
                throw new CorruptTunnelException(this, "wrong magic bytes");
            final int nameLength = buffer.getInt();
            if (nameLength != nameBytes.length)
                throw new CorruptTunnelException(this, "wrong name length: expected name length: " + nameBytes.length + ", was: " + nameLength);
            final byte[] readName = InternalIOSugar.getBytes(buffer, nameBytes.length);
            if (!Arrays.equals(nameBytes, readName))
                throw new CorruptTunnelException(this, "wrong name: expected name: " + InternalIOSugar.decodeString(nameBytes) + ", was: " + InternalIOSugar.decodeString(readName));
            // This uses an absolute index, so it reads the last header byte whatever the buffer's
            // current position is.
            if (buffer.get(headerLength - 1) != ':')
                throw new CorruptTunnelException(this, ": expected");
        }
        assert inner.position() == headerLength;
    }

    @Override
    public int offset()
    {
        // Header bytes are added on top of the inner offset.
        return headerLength + inner.offset();
    }

    @Override
    public void provideAad(final WParticleTunnel writer) throws IOException
    {
        // The name bytes are appended after the inner data, so two tunnels that differ only in
        // name feed different bytes to the writer.
        inner.provideAad(writer);
        writer.write(ByteBuffer.wrap(nameBytes));
    }

    @Override
    public WRandomAccessByteTunnel position(final long newPosition) throws IOException
    {
        // Example: with a 14-byte header, position(0) moves the inner cursor to 14, the first byte
        // after ':'.
        inner.position(headerLength + newPosition);
        return this;
    }

    @Override
    public long size() throws IOException
    {
        // The size excludes the header, and position() below subtracts it the same way.
        return inner.size() - headerLength;
    }

    @Override
    public long position() throws IOException
    {
        return inner.position() - headerLength;
    }

    @Override
    public WRandomAccessByteTunnel write(@NotNull final ByteBuffer buffer) throws IOException
    {
        assert writer != null;
        writer.write(buffer);
        return this;
    }

    @Override
    public void flush() throws IOException
    {
        assert writer != null;
        writer.flush();
    }

    @Override
    public boolean isFlushable()
    {
        return writer.isFlushable();
    }

    @Override
    public boolean isOpen()
    {
        return inner.isOpen();
    }

    @Override
    public void close() throws IOException
    {
        inner.close();
    }

    @Override
    public ByteBuffer read(final ByteBuffer buffer) throws IOException
    {
        return inner.read(buffer);
    }

    @Override
    @NotNull
    public String debugInfo()
    {
        return "NamedTunnel->" + inner.debugInfo();
    }

}
