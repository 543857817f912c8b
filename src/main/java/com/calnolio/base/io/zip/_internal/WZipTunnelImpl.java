/*
 * Builds a zip archive on a byte tunnel by feeding a ZipOutputStream that writes into the target,
 * and it exposes that stream again as a tunnel. Only one entry may be open at a time: newEntry
 * sets entryOpen, and closeCurrentEntry ends the entry and clears the flag. Close finishes any
 * open entry before closing the stream, and repeated closes do nothing.
 */
package com.calnolio.base.io.zip._internal;

import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.bytes.WByteTunnel;
import com.calnolio.base.io.zip.WZipEntry;
import com.calnolio.base.io.zip.WZipTunnel;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;

public final class WZipTunnelImpl implements WZipTunnel {

	final WByteTunnel tunnel;
	final ZipOutputStream zipStream;

	private boolean entryOpen;
	private boolean closed;



	public WZipTunnelImpl(WByteTunnel tunnel) {
		zipStream = new ZipOutputStream(JdkIoBridge.asJdkOutputStream(tunnel));
		// This field wraps the zip stream, not the target, so position and isOpen reflect the zip
		// stream.
		this.tunnel = JdkIoBridge.asYdkWByteTunnel(zipStream, "WZipTunnel->" + tunnel.debugInfo());
	}



	@Override
	public WZipEntry newEntry(String fileName) throws ClosedChannelException {
		ensureOpen();
		// Starting a second entry before the current one is closed is rejected.
		if (entryOpen) {
			throw new IllegalStateException("ZipEntry in progress");
		}
		entryOpen = true;
		return new WZipEntryImpl(this, fileName);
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
		if (entryOpen) {
			// This ends a still-open entry before the stream is closed, so no entry is left
			// unfinished.
			zipStream.closeEntry();
		}
		tunnel.close();
		closed = true;
	}



	private void ensureOpen() throws ClosedChannelException {
		// The check also fails when the stream was closed from outside, even though the closed
		// flag is false.
		if (closed || !tunnel.isOpen()) {
			throw new ClosedChannelException();
		}
	}

}
