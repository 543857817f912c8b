package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.sugar.Checks;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Limits the size of an iteration to the given arguments and skips over the rest
 *
 * @param <E> type of the elements being iterated over
 */
public final class LimitIoIterator<E> extends SourcedIoIterator<E, E> {

	private final long limit;
	private long count;

	public LimitIoIterator(final @NotNull IoIterator<E> source, final long limit) {
		super(source);
		this.limit = limit;
		Checks.checkArgument(limit >= 0, "limit %s must be >= 0", limit);
	}

	@Override
	public boolean hasNext0() throws IOException {
		if (count >= limit) {
			return false;
		}
		return source.hasNext();
	}

	@Override
	public @NotNull E next0() throws IOException {
		if (count >= limit) {
			throw new NoSuchElementException();
		}
		++count;
		return source.next();
	}
}
