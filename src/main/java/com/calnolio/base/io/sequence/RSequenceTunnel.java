package com.calnolio.base.io.sequence;

import com.calnolio.base.io.RTunnel;
import com.calnolio.base.io.entry.REntryTunnel;
import com.calnolio.base.io.sugar.IoIterator;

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
public interface RSequenceTunnel extends RTunnel, IoIterator<REntryTunnel>
{

	/**
	 * Sequences can be iterated both ways - this is the forward way (ascending) - this is the default way.
	 */
	RSequenceTunnel forward ();

	/**
	 * Sequences can be iterated both ways - this is the backward way (descending).
	 */
	RSequenceTunnel backward ();

	/**
	 * Is there more to read? (read is always random access and backward or forward).
	 */
	@Override
	boolean hasNext () throws IOException;

	/**
	 * Reads the first entry. After this, {@link #entry(long)} can be used to read other or the same entries.
	 */
	@Override
	@NotNull
	REntryTunnel next () throws IOException;


	/**
	 * Returns a readable entry, may be the same, as the one redable from {@code next()}.
	 *
	 * @param entryId
	 * 		a random entry Id.
	 */
	REntryTunnel entry (long entryId) throws IOException;
}
