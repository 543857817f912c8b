/*
 * Reads zip entries from a byte tunnel by layering a ZipInputStream over it and exposing that
 * stream again as a byte tunnel, which entries read their data from. hasNext fetches and caches
 * the next entry header, and next hands it out as a ZipEntryImpl and marks an entry open. While an
 * entry is open, hasNext and next throw IllegalStateException, so each entry must be closed
 * through closeCurrentEntry before advancing.
 */
package com.calnolio.base.io.zip._internal;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.io.zip.RZipEntry;
import com.calnolio.base.io.zip.RZipTunnel;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NotNull;

public final class RZipTunnelImpl implements RZipTunnel {

	final ZipInputStream zipStream;
	/**
	 * Byte view of zipStream: entry data reads and close go through it, and its isOpen decides
	 * whether this reader counts as open.
	 */
	final RByteTunnel tunnel;

	private boolean entryOpen;
	private boolean closed;
	private ZipEntry currentEntry;
	private boolean exhausted;

	public RZipTunnelImpl(RByteTunnel rTunnel) {
		zipStream = new ZipInputStream(JdkIoBridge.asJdkInputStream(rTunnel));
		tunnel = JdkIoBridge.asYdkRByteTunnel(zipStream, "RZipTunnel->" + rTunnel.debugInfo());
	}



	@Override
	public boolean hasNext() throws IOException {
		ensureOpen();
		checkNoEntryInProgress();
		if (exhausted) {
			return false;
		}

		if (currentEntry != null) {
			return true;
		} else {
			// The header stays cached until next consumes it, so repeated hasNext calls do not
			// skip entries; a null result sets exhausted, and every later call returns false.
			currentEntry = zipStream.getNextEntry();

			if (currentEntry != null) {
				return true;
			} else {
				//no more entries
				exhausted = true;
				return false;
			}
		}
	}

	@NotNull
	@Override
	public RZipEntry next() throws IOException {
		if (hasNext()) {
			assert currentEntry != null;
			final ZipEntry current = currentEntry;
			currentEntry = null; //reset for hasNext
			entryOpen = true;
			return new ZipEntryImpl(this, current);
		} else {
			throw new IllegalStateException("no more entries");
		}
	}



	void closeCurrentEntry() throws IOException {
		ensureOpen();
		assert entryOpen;
		zipStream.closeEntry();
		entryOpen = false;
	}



	@NotNull
	@Override
	public String debugInfo() {
		return tunnel.debugInfo();
	}

	@Override
	public long position() throws IOException {
		ensureOpen();
		return tunnel.position();
	}

	@Override
	public boolean isOpen() {
		return tunnel.isOpen();
	}

	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		// Releases a still-open entry before closing the underlying tunnel, and the closed flag
		// makes a second close do nothing.
		if (entryOpen) {
			zipStream.closeEntry();
		}
		tunnel.close();
		closed = true;
	}



	private void ensureOpen() throws ClosedChannelException {
		if (closed || !tunnel.isOpen()) {
			throw new ClosedChannelException();
		}
	}

	private void checkNoEntryInProgress() {
		if (entryOpen) {
			throw new IllegalStateException("ZipEntry in progress");
		}
	}

}
