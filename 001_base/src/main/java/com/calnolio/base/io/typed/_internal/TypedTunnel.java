/*
 * Prefixes a tunnel with a 10-byte type header: 5 fixed bytes, a 4-byte type id and a ':' byte.
 * Reads go to the inner tunnel and writes go to a separate optional sink. When a sink is given and
 * the inner tunnel is empty, the constructor writes the header to the sink. Otherwise it reads the
 * header from the inner tunnel, checks the fixed bytes and the ':' byte, and rejects a type id
 * that differs from the expected one. Position, size and offset are then shifted by the header
 * length, so callers address only the content.
 */
package com.calnolio.base.io.typed._internal;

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

public final class TypedTunnel implements WRandomAccessByteTunnel {
    @NotNull
    private final RRandomAccessByteTunnel inner;
    /**
     * Null for a read-only tunnel; write and flush assert that it is present.
     */
    private final WRandomAccessByteTunnel sink;
    private final int typeId;
    private final int headerLength;

    public static TypedTunnel open(@NotNull RRandomAccessByteTunnel inner, @Nullable WRandomAccessByteTunnel sink, int typeId, boolean throwIfTypeMismatches) throws OpenTunnelFailedException{
        return InternalIOSugar.openTunnel(
                inner,
                throwIfTypeMismatches,
                () -> new TypedTunnel(inner, sink, typeId)
        );
    }

    private TypedTunnel(@NotNull RRandomAccessByteTunnel inner, @Nullable WRandomAccessByteTunnel sink, int typeId) throws IOException{
        this.inner = inner;
        this.sink = sink;
        assert this.inner.isOpen();
        assert sink == null || sink.isOpen();
        this.typeId = typeId;
        // 5 fixed bytes + 4 for the type id + 1 for ':' = 10.
        this.headerLength = header.length + 4/*typeid*/ + 1/*':'*/;
        final ByteBuffer buffer = ByteBuffer.allocate(this.headerLength);
        if (sink != null && inner.size() == 0) {
            // After the three puts the buffer is full (position 10 = capacity), so rewind leaves
            // all 10 bytes ready to write, just as flip would.
            sink.write(buffer
                    .put(header)
                    .putInt(typeId)
                    .put((byte) ':')
                    .rewind());
        } else {
            // Reads all 10 header bytes and rewinds, so the fixed bytes are compared first and
            // getInt then reads the type id at index 5.
            inner.readAll(buffer).rewind();
            if (!Arrays.equals(header, InternalIOSugar.getBytes(buffer, header.length))) {
                throw new CorruptTunnelException(this, "wrong magic bytes");
            }
            final int expectedTypeId = typeId;
            final int actualTypeId = buffer.getInt();
            if (actualTypeId != expectedTypeId) {
                // A valid header carrying another type id is reported with Reason.WRONG_TYPE_ID
                // rather than as corruption, so callers can tell the two cases apart.
                throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.WRONG_TYPE_ID, inner.debugInfo() + " (expectedTypeID=" + expectedTypeId + ";actualTypeID=" + actualTypeId, false);
            }
            // Absolute get at index 9, the last header byte, which does not depend on the buffer's
            // current position.
            if (buffer.get(headerLength-1) != ':') {
                throw new CorruptTunnelException(this, ": expected");
            }
        }
        assert inner.position() == headerLength;
    }

    @Override
    public int offset() {
        return headerLength + inner.offset();
    }

    @Override
    public void provideAad(WParticleTunnel dest) throws IOException {
        inner.provideAad(dest);
        // Adds the type id to the inner tunnel's associated data.
        dest.writeInt(this.typeId);
    }

    @Override
    public WRandomAccessByteTunnel position(long position) throws IOException {
        // With the 10-byte header, position(0) seeks the inner tunnel to 10.
        inner.position(headerLength + position);
        return this;
    }

    @Override
    public long size() throws IOException {
        return inner.size() - headerLength;
    }

    @Override
    public long position() throws IOException {
        return inner.position() - headerLength;
    }

    @Override
    public boolean isOpen() {
        return inner.isOpen();
    }

    @Override
    public void close() throws IOException {
        // Only the inner tunnel is closed here; the sink is not closed by this method.
        inner.close();
    }

    @Override
    public ByteBuffer read(ByteBuffer dest) throws IOException {
        return inner.read(dest);
    }

    @Override
    public WRandomAccessByteTunnel write(@NotNull ByteBuffer src) throws IOException {
        assert sink != null;
        sink.write(src);
        return this;
    }

    @Override
    public void flush() throws IOException {
        assert sink != null;
        sink.flush();
    }

    @Override
    public boolean isFlushable() {
        return sink.isFlushable();
    }

    @Override
    @NotNull
    public String debugInfo() {
        return "TypedTunnel->" + inner.debugInfo();
    }

    /**
     * Compared byte for byte with the start of every header that is read.
     */
    private final static byte[] header = new byte[] {'1', '4', '9', '4', ':'};
}
