/*
 * Lays out variable-length entries one after another behind magic bytes in one random-access byte
 * tunnel, each framed so it can be walked forward or backward. An entry's id is its start offset;
 * `next` moves a cursor in the chosen direction, while `entry(id)` jumps straight to one. One
 * `SequenceEntryTunnel` is current at a time. `writeEntry`, `readEntry`, `entryPosition` and
 * `seekEntry` act on the current entry: either on the RAM buffer of an entry being appended or on
 * the payload region of an existing one. `finishEntry` writes a buffered entry, framed, at the
 * offset where it began.
 */
package com.calnolio.base.io.sequence._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.OpenTunnelFailedException;
import com.calnolio.base.io._internal.InternalIOSugar;
import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.base.io.bytes.WRandomAccessByteTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sequence.WSequenceTunnel;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.NonWritableChannelException;
import java.util.Arrays;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A sequence of entries after the magic bytes. Each entry is: count, length (count bytes, big endian), payload,
 * length (count bytes), count; so it can be walked forward and backward. Appended payload is kept in RAM until
 * the entry is closed.
 */
public final class SequenceTunnel implements WSequenceTunnel
{
	public static final byte[] SEQUENCE_MAGIC_BYTES = {'S', 'e', 'q', 'u', 'e', 'n', 'c', 'e', 'X'};

	private final RRandomAccessByteTunnel in;
	/**
	 * For a writable sequence this is the same object as `in`, so reads, seeks and writes share
	 * one position; null makes every write raise `NonWritableChannelException`.
	 */
	private final @Nullable WRandomAccessByteTunnel out;
	private final int headerLength;

	private boolean forward = true;
	private long cursor;                       // next entry start (forward) or end (backward), -1: the end
	private @Nullable SequenceEntryTunnel current;
	private @Nullable WRamTunnel appending;   // payload of the appended entry
	/**
	 * Absolute offset of the current entry's first payload byte; entry-relative positions count
	 * from here.
	 */
	private long payloadStart;                 // of the current entry, if not appending

	public SequenceTunnel (@NotNull WRandomAccessByteTunnel tunnel, boolean createNew, byte @NotNull [] magic)
		throws OpenTunnelFailedException
	{
		this(tunnel, tunnel, createNew, magic);
	}

	public SequenceTunnel (@NotNull RRandomAccessByteTunnel tunnel, byte @NotNull [] magic) throws OpenTunnelFailedException
	{
		this(tunnel, null, false, magic);
	}

	private SequenceTunnel (RRandomAccessByteTunnel in, @Nullable WRandomAccessByteTunnel out, boolean createNew, byte[] magic)
		throws OpenTunnelFailedException
	{
		this.in = in;
		this.out = out;
		headerLength = magic.length;
		// Forward walking starts right after the magic bytes.
		cursor = headerLength;
		InternalIOSugar.openTunnel(in, createNew, () -> {
			// A new tunnel gets the magic written; an existing one must start with exactly these
			// bytes.
			if (createNew)
			{
				out.write(ByteBuffer.wrap(magic));
			}
			else if (!Arrays.equals(magic, in.readAll(ByteBuffer.allocate(magic.length)).array()))
			{
				throw new CorruptTunnelException(in, "wrong magic bytes");
			}
			return this;
		});
	}

	@Override
	public SequenceTunnel forward ()
	{
		forward = true;
		cursor = headerLength;
		return this;
	}

	@Override
	public SequenceTunnel backward ()
	{
		forward = false;
		// Minus one defers reading the size to `hasNext`, so entries appended after this call are
		// still seen.
		cursor = -1;
		return this;
	}

	@Override
	public boolean hasNext () throws IOException
	{
		if (cursor == -1)
		{
			cursor = in.size();
		}
		// Backward stops at the header, forward at the tunnel's end; an entry still buffered in
		// RAM is not yet counted.
		return forward ? cursor < in.size() : cursor > headerLength;
	}

	@Override
	@NotNull
	public SequenceEntryTunnel next () throws IOException
	{
		if (!hasNext())
		{
			throw new NoSuchElementException();
		}
		if (forward)
		{
			final SequenceEntryTunnel entry = entry(cursor);
			cursor = entry.getEnd();
			return entry;
		}
		// Reads the trailing count, then the trailing length, and steps back over the whole entry.
		// For example, count 1 and length 5 give 2 + 2 + 5 = 9 bytes, so a cursor at end E becomes
		// E - 9, the entry's start.
		in.position(cursor - 1);
		final int count = readCount();
		in.position(cursor - 1 - count);
		cursor -= 2 + 2 * count + readLength(count);
		return entry(cursor);
	}

	@Override
	public SequenceEntryTunnel entry (long entryId) throws IOException
	{
		closeCurrent();
		in.position(entryId);
		final int count = readCount();
		final long length = readLength(count);
		// For example, entry id 9 with count 1 and length 5 gives payload start 11 and end 11 + 5
		// + 1 + 1 = 18.
		payloadStart = entryId + 1 + count;
		current = new SequenceEntryTunnel(this, entryId, payloadStart + length + count + 1, count);
		return current;
	}

	@Override
	public SequenceEntryTunnel append () throws IOException
	{
		closeCurrent();
		// `writer()` is called here only to fail early on a read-only sequence. The previous entry
		// was closed first, so `in.size()` is where this entry will start; its count and end stay
		// -1 until it is finished.
		writer();
		appending = RamTunnels.of();
		current = new SequenceEntryTunnel(this, in.size(), -1, -1);
		return current;
	}

	void writeEntry (ByteBuffer buffer) throws IOException
	{
		if (appending != null)
		{
			appending.write(buffer);
		}
		else
		{
			// An existing entry is written in place at the shared position left by reads or
			// `seekEntry`.
			writer().write(buffer);
		}
	}

	void readEntry (ByteBuffer buffer) throws IOException
	{
		(appending != null ? appending : in).readAll(buffer);
	}

	long entryPosition () throws IOException
	{
		// Both branches give the position relative to the payload start.
		return appending != null ? appending.position() : in.position() - payloadStart;
	}

	void seekEntry (long position) throws IOException
	{
		if (appending != null)
		{
			appending.position(position);
		}
		else
		{
			in.position(payloadStart + position);
		}
	}

	/**
	 * Ends the current entry; an appended one is written now.
	 *
	 * @return the count of length bytes of the entry.
	 */
	int finishEntry () throws IOException
	{
		final SequenceEntryTunnel entry = current;
		final WRamTunnel payload = appending;
		// Current and appending are cleared before writing, so a failed write does not leave an
		// entry that `closeCurrent` would finish again.
		current = null;
		appending = null;
		if (payload == null)
		{
			// An existing entry was already framed, so nothing is written.
			return entry.getCount();
		}
		final long length = payload.size();
		// Number of bytes needed for the length. For length 300 (9 significant bits) the count is
		// 2 and the header is count 2 followed by 0x01, 0x2C; length 0 gives count 0, so the entry
		// is just two zero bytes.
		final int count = (64 - Long.numberOfLeadingZeros(length) + 7) / 8;
		final byte[] header = new byte[1 + count];
		header[0] = (byte) count;
		for (int i = 1; i <= count; i++)
		{
			// Big-endian: the most significant length byte comes first.
			header[i] = (byte) (length >>> (8 * (count - i)));
		}
		final WRandomAccessByteTunnel writer = writer();
		writer.position(entry.start).write(ByteBuffer.wrap(header));
		payload.start().transferRemaining(writer);
		// The trailer repeats the length bytes, then the count, mirroring the header so `next` can
		// read it backward.
		writer.write(ByteBuffer.wrap(header, 1, count)).write(ByteBuffer.wrap(header, 0, 1));
		return count;
	}

	@Override
	public boolean isFlushable ()
	{
		return out != null && out.isFlushable();
	}

	@Override
	public void flush () throws IOException
	{
		if (out != null)
		{
			out.flush();
		}
	}

	@Override
	public boolean isOpen ()
	{
		return in.isOpen();
	}

	@Override
	public void close () throws IOException
	{
		try
		{
			// `in` is closed even if finishing the current entry fails; there is no separate `out`
			// to close.
			closeCurrent();
		}
		finally
		{
			in.close();
		}
	}

	@Override
	@NotNull
	public String debugInfo ()
	{
		return "SequenceTunnel->" + in.debugInfo();
	}

	private void closeCurrent () throws IOException
	{
		if (current != null)
		{
			current.close();
		}
	}

	private WRandomAccessByteTunnel writer ()
	{
		if (out == null)
		{
			throw new NonWritableChannelException();
		}
		return out;
	}

	private int readCount () throws IOException
	{
		final int count = in.readAll(ByteBuffer.allocate(1)).get(0);
		// The count must fit a long's 8 bytes; the byte is signed, so 128 to 255 read as negative
		// and are rejected too.
		if (count < 0 || count > Long.BYTES)
		{
			throw new CorruptTunnelException(in, "wrong entry length count: " + count);
		}
		return count;
	}

	private long readLength (int count) throws IOException
	{
		long length = 0;
		for (final byte b : in.readAll(ByteBuffer.allocate(count)).array())
		{
			// Masking stops sign extension; bytes accumulate big-endian.
			length = length << 8 | (b & 0xFF);
		}
		return length;
	}
}
