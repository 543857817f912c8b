/*
 * Models one entry being written into a zip stream owned by a WZipTunnelImpl. The entry's name and
 * optional extra bytes sit in a ZipEntry until its header is written with putNextEntry, which
 * happens lazily on the first write or on close. Because of that, extra() only works before any
 * content is written. Content goes to the tunnel's inner tunnel, not through zipStream, and close
 * hands control back to the tunnel through closeCurrentEntry.
 */
package com.calnolio.base.io.zip._internal;

import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.zip.WZipEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.zip.ZipEntry;

import org.jetbrains.annotations.NotNull;

final class WZipEntryImpl implements WZipEntry {

    private final WZipTunnelImpl tunnel;
    private final ZipEntry entry;
    /**
     * Set once putNextEntry has run for this entry; after that, extra() fails with
     * IllegalStateException.
     */
    private boolean headerCompleted;
    private boolean closed;

    WZipEntryImpl(WZipTunnelImpl tunnel, String name) {
        entry = new ZipEntry(name);
        this.tunnel = tunnel;
    }

    @Override
    public WZipEntry extra(byte[] extra) throws ClosedChannelException {
        checkOpen();
        checkHeaderNotCompleted();
        entry.setExtra(extra);
        return this;
    }

    @Override
    public WByteTunnel write(@NotNull ByteBuffer content) throws IOException {
        checkOpen();
        writeHeader();
        tunnel.tunnel.write(content);
        return this;
    }

    @Override
    public long position() throws IOException {
        checkOpen();
        return tunnel.tunnel.position();
    }

    @Override
    @NotNull
    public String debugInfo() {
        return tunnel.tunnel.debugInfo();
    }

    @Override
    public boolean isOpen() {
        return !closed;
    }

    @Override
    public void close() throws IOException {
        // The header is written even when nothing was written, so an empty entry still appears in
        // the archive.
        if (!closed) {
            writeHeader();
            tunnel.closeCurrentEntry();
            // Set only after closeCurrentEntry returns, so a failed close can be retried; the
            // header is not written twice.
            closed = true;
        }
    }

    private void checkOpen() throws ClosedChannelException {
        // Also reports closed when the underlying tunnel is closed, even if this entry was never
        // closed.
        if (closed || !tunnel.tunnel.isOpen()) {
            throw new ClosedChannelException();
        }
    }

    private void checkHeaderNotCompleted() {
        if (headerCompleted) {
            throw new IllegalStateException("header is completed");
        }
    }

    private void writeHeader() throws IOException {
        if (!headerCompleted) {
            tunnel.zipStream.putNextEntry(entry);
            headerCompleted = true;
        }
    }
}
