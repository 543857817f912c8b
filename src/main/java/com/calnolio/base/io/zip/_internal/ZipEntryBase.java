/*
 * Holds the behaviour that entries share: name, directory flag and extra bytes come from the
 * wrapped ZipEntry, and read counts the bytes moved into the buffer. Subclasses supply the actual
 * transfer through readData and the release of the entry through closeEntry. An entry can be used
 * only while it is unclosed and its parent tunnel is open.
 */
package com.calnolio.base.io.zip._internal;

import com.calnolio.base.io.Tunnel;
import com.calnolio.base.io.zip.RZipEntry;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.util.zip.ZipEntry;

import org.jetbrains.annotations.NotNull;

abstract class ZipEntryBase implements RZipEntry {

	private final ZipEntry entry;
	private final Tunnel tunnel;
	private boolean closed;
	/**
	 * Running total of buffer advances across reads, returned by position and starting at 0 for
	 * each entry.
	 */
	private long bytesRead;



	ZipEntryBase(Tunnel tunnel, ZipEntry entry) {
		this.entry = entry;
		this.tunnel = tunnel;
	}



	@Override
	public final String name() {
		return entry.getName();
	}

	@Override
	public final boolean isDirectory() {
		return entry.isDirectory();
	}

	@Override
	public final byte[] extra() {
		return entry.getExtra();
	}

	@Override
	public ByteBuffer read(ByteBuffer dest) throws IOException {
		ensureOpen();

		final int oldPos = dest.position();
		readData(dest);
		// Bytes are counted by how far readData moved the buffer position; for example, a move
		// from 10 to 42 adds 32.
		final int delta = dest.position() - oldPos;
		bytesRead += delta;

		return dest;
	}

	@Override
	public final long position() throws ClosedChannelException {
		ensureOpen();
		return bytesRead;
	}

	@NotNull
	@Override
	public final String debugInfo() {
		return "ZipEntry " + entry.getName() + "->" + tunnel.debugInfo();
	}

	@Override
	public final boolean isOpen() {
		return !closed && tunnel.isOpen();
	}

	@Override
	public final void close() throws IOException {
		// closeEntry runs at most once, and later calls to close do nothing.
		if (!closed) {
			closeEntry();
			closed = true;
		}
	}



	abstract void readData(ByteBuffer dest) throws IOException;

	abstract void closeEntry() throws IOException;



	private void ensureOpen() throws ClosedChannelException {
		if (closed || !tunnel.isOpen()) {
			throw new ClosedChannelException();
		}
	}

}
