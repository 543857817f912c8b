package com.calnolio.base.io.sequence;

import com.calnolio.base.io.WTunnel;
import com.calnolio.base.io.entry.WEntryTunnel;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * A random access sequence containing multiple entries.
 *
 * <pre>
 * Make sure only one tunnel is open at a time.
 * </pre>
 *
 */
public interface WSequenceTunnel extends RSequenceTunnel, WTunnel
{

	/**
	 * Sequences can be iterated both ways - this is the forward way (ascending) - this is the default way.
	 */
	@Override
	WSequenceTunnel forward ();

	/**
	 * Sequences can be iterated both ways - this is the backward way (descending).
	 */
	@Override
	WSequenceTunnel backward ();

	/**
	 * Appends a new entry. The starting position is 0. Only one TunnelEntry is open at a time.
	 */
	WEntryTunnel append () throws IOException;

	/**
	 * Reads the first entry. After this, {@link #entry(long)} can be used to read or write other or the same entries.
	 */
	@Override
	@NotNull
	WEntryTunnel next () throws IOException;

	/**
	 * Returns a readable entry, may be the same, as the one redable from {@code next()}.
	 *
	 * @param entryId
	 * 		a random entry Id.
	 */
	@Override
	WEntryTunnel entry (long entryId) throws IOException;

	@Override
	void flush () throws IOException;
}
