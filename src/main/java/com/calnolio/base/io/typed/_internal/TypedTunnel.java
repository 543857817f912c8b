/*
 * Wraps a random-access byte tunnel so that its content starts with a fixed header made of magic
 * bytes, an int type id and a ':' byte. When the tunnel is opened, the header is written to an
 * empty tunnel if a write tunnel is given; otherwise it is read and checked against the expected
 * type id. After that, position, size and offset are shifted by the header length, so callers see
 * only the payload. Reads go to the reading tunnel, while writes and flushes go to the separate
 * write tunnel.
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

	/**
	 * These are the leading header bytes, compared byte for byte whenever an existing tunnel is
	 * opened.
	 */
	private static final byte[] magic = {'1','4','9','4',':'};

	public static TypedTunnel open(@NotNull final RRandomAccessByteTunnel tunnel,
	                               @Nullable WRandomAccessByteTunnel writeTunnel,
	                               final int typeId,
	                               final boolean createNew) throws OpenTunnelFailedException {
		// The constructor builds the object, and that includes writing or checking the header.
		return InternalIOSugar.openTunnel(tunnel, createNew, () -> new TypedTunnel(tunnel, writeTunnel, typeId));
	}


	@NotNull private final RRandomAccessByteTunnel tunnel;
	private final WRandomAccessByteTunnel writeTunnel;
	private final int typeId;
	/**
	 * This is magic.length + 4 + 1 = 10 bytes, and it is subtracted from or added to every
	 * position and size this class reports.
	 */
	private final int headerSize;

	private TypedTunnel(@NotNull RRandomAccessByteTunnel tunnel,
	                    @Nullable WRandomAccessByteTunnel writeTunnel,
	                    int typeId) throws IOException {
		this.tunnel = tunnel;
		this.writeTunnel = writeTunnel;
		assert tunnel.isOpen() && (writeTunnel == null || writeTunnel.isOpen());
		this.typeId = typeId;
		// header layout: magic bytes, type id, ':'
		headerSize = magic.length + Integer.BYTES + 1;

		final ByteBuffer header = ByteBuffer.allocate(headerSize);
		// A header is written only when there is a writer and the tunnel is still empty, so a
		// non-empty tunnel is always validated instead of being overwritten.
		if(writeTunnel != null &&  tunnel.size() == 0) {
			writeTunnel.write(header.put(magic).putInt(typeId).put((byte)':').rewind());
		} else {
			// The rewind lets the checks below read the header from its start.
			tunnel.readAll(header).rewind();
			if (!Arrays.equals(magic, InternalIOSugar.getBytes(header, magic.length))) {
				throw new CorruptTunnelException(this, "wrong magic bytes");
			}
			// After the magic bytes, the next four bytes of the header are the type id.
			final int foundTypeId = header.getInt();
			if (foundTypeId != typeId) {
				throw new OpenTunnelFailedException(OpenTunnelFailedException.Reason.WRONG_TYPE_ID,
					tunnel.debugInfo() + " (expectedTypeID=" + typeId + ";actualTypeID=" + foundTypeId, false);
			}
			// This is an absolute get at index 9, the last header byte.
			if(header.get(headerSize - 1) != ':') {
				throw new CorruptTunnelException(this, ": expected");
			}
		}
		// In either branch, the wrapped tunnel must now sit just past the header, which is payload
		// position 0.
		assert tunnel.position() == headerSize;
	}


	@Override
	public int offset() {
		return headerSize + tunnel.offset();
	}

	@Override
	public void provideAad(WParticleTunnel aadProvider) throws IOException {
		tunnel.provideAad(aadProvider);
		// The type id is appended after the wrapped tunnel's contribution, so the same bytes
		// opened under a different type id give different data.
		aadProvider.writeInt(this.typeId);
	}

	@Override
	public WRandomAccessByteTunnel position(long pos) throws IOException {
		// Position 0 maps to byte 10 of the wrapped tunnel.
		tunnel.position(pos + headerSize);
		return this;
	}

	@Override
	public long size() throws IOException {
		// A tunnel holding only the header reports size 0.
		return tunnel.size() - headerSize;
	}

	@Override
	public long position() throws IOException {
		return tunnel.position() - headerSize;
	}



	@Override
	public WRandomAccessByteTunnel write(@NotNull ByteBuffer buf) throws IOException {
		assert writeTunnel != null;
		writeTunnel.write(buf);
		return this;
	}

	@Override
	public void flush() throws IOException {
		assert writeTunnel != null;
		writeTunnel.flush();
	}

	@Override
	public boolean isFlushable() {
		return writeTunnel.isFlushable();
	}

	@Override
	public boolean isOpen() {
		return tunnel.isOpen();
	}

	@Override
	public void close() throws IOException {
		tunnel.close();
	}



	@Override
	public ByteBuffer read(ByteBuffer dest) throws IOException {
		// No offset is applied here, because the position was already shifted past the header.
		return tunnel.read(dest);
	}

	@NotNull
	@Override
	public String debugInfo() {
		return "TypedTunnel->" + tunnel.debugInfo();
	}

}
