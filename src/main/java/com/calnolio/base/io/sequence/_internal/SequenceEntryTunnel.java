/*
 * Represents one entry inside a SequenceTunnel and forwards reads, writes, seeks and position
 * queries to the tunnel's entry methods. An entry is either appending, marked by end == -1 and
 * count -1 with a length that grows as bytes are written, or fixed, where length comes from start,
 * end and count and writes may not go past it. Closing runs the onClose hook, takes the item count
 * from finishEntry and recomputes end; after that the I/O methods throw ClosedChannelException.
 */
package com.calnolio.base.io.sequence._internal;

import com.calnolio.base.io.entry.WEntryTunnel;
import com.calnolio.base.io.sugar.IoRunnable;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;

import org.jetbrains.annotations.NotNull;

public final class SequenceEntryTunnel implements WEntryTunnel
{
	final long start;       // incl.
	private long end;  // excl., -1 while appending
	private int count;      // -1 while appending
	/**
	 * Payload size in bytes; while appending, the furthest position written so far.
	 */
	private long length;

	private final SequenceTunnel tunnel;
	private boolean open = true;

	/**
	 * Runs inside close before the tunnel finishes the entry.
	 */
	public IoRunnable onClose;

	SequenceEntryTunnel (SequenceTunnel tunnel, long start, long end, int count)
	{
		this.tunnel = tunnel;
		this.start = start;
		this.end = end;
		this.count = count;
		if (isAppending())
		{
			assert count == -1;
			length = 0;
		}
		else
		{
			// Example: start 100, end 120, count 3 gives 120 - 100 - 2 - 6 = 12 payload bytes.
			assert count != -1;
			// payload length = entry span minus a 2 byte header and 2 bytes per counted item
			length = end - start - 1 - 1 - (2 * count);
		}
	}

	@Override
	public WEntryTunnel write (@NotNull ByteBuffer buffer) throws IOException
	{
		ensureOpen();

		final long position = position();
		final int remaining = buffer.remaining();

		if (isAppending())
		{
			tunnel.writeEntry(buffer);
			// Length only grows when a write ends past it, so rewriting earlier bytes after a seek
			// back leaves it unchanged.
			if (position + remaining > length)
			{
				length = position + remaining;
			}
		}
		else
		{
			if (position + remaining <= length)
			{
				tunnel.writeEntry(buffer);
			}
			else
			{
				throw new BufferOverflowException();
			}
		}
		assert !buffer.hasRemaining();
		return this;
	}

	@Override
	public ByteBuffer read (ByteBuffer buffer) throws IOException
	{
		ensureOpen();

		int remaining = buffer.remaining();
		if (remaining == 0)
		{
			return buffer;
		}

		final long position = position();

		final int originalLimit = buffer.limit();

		// Clamps the limit to the entry's end: with length 10, position 7 and 8 bytes wanted, only
		// 3 are read; at the end nothing is read and the buffer comes back untouched.
		if (remaining > (length - position))
		{
			final int cntToRead = (int) (length - position);
			if (0 == cntToRead)
			{
				return buffer;
			}
			buffer.limit(buffer.position() + cntToRead);
		}

		tunnel.readEntry(buffer);

		assert buffer.remaining() == 0;

		buffer.limit(originalLimit);

		return buffer;
	}

	@Override
	public long size ()
	{
		return length;
	}

	@Override
	public long position () throws IOException
	{
		ensureOpen();
		return tunnel.entryPosition(); // throws IOException
	}

	@Override
	public WEntryTunnel position (long seek) throws IOException
	{
		ensureOpen();
		if (seek < 0L || seek > length)
		{
			throw new IllegalArgumentException();
		}
		tunnel.seekEntry(seek);
		return this;
	}

	@Override
	public boolean isOpen ()
	{
		if (!open)
		{
			return false;
		}
		return tunnel.isOpen();
	}

	@Override
	public void close () throws IOException
	{
		if (!open)
		{
			return;
		}

		if (onClose != null)
		{
			onClose.run();
		}

		count = tunnel.finishEntry();

		// Inverse of the constructor's length formula: two header bytes plus two per counted item.
		this.end = start + length + 2 + (2 * count);
		open = false;
	}


	@Override
	public long entryId ()
	{
		return start;
	}

	@Override
	@NotNull
	public String debugInfo ()
	{
		return "Entry#" + start + "->" + tunnel.debugInfo();
	}

	long getEnd ()
	{
		return end;
	}

	int getCount ()
	{
		return count;
	}

	boolean isAppending ()
	{
		return end == -1;
	}

	private void ensureOpen () throws ClosedChannelException
	{
		if (!open)
		{
			throw new ClosedChannelException();
		}
	}
}
