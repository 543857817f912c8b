/*
 * Yields only those source values the predicate accepts, searching lazily. hasNext pulls from the
 * source until a match is found and caches it. next hands out the cached value and flags that a
 * new search is needed.
 */
package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterator;

import java.util.NoSuchElementException;
import java.util.function.LongPredicate;

public final class FilterLongIterator implements LongIterator {

	/**
	 * @param source    tries to advance this to find values that pass {@code predicate} test
	 * @param predicate filters the values returned from {@code source.next()}
	 */
	public FilterLongIterator(final LongIterator source, final LongPredicate predicate) {
		this.source = source;
		this.predicate = predicate;
	}

	@Override
	public boolean hasNext() {
		try {
			// A search runs once per returned value, so repeated hasNext calls reuse the cached
			// result.
			if (needsAdvance) { advance(); }
		} catch (final NoSuchElementException e) { throw passThrough(e); }
		return hasNextValue;
	}

	@Override
	public long next() {
		if (hasNext()) {
			final long retval = nextValue;
			// Makes the following hasNext search again instead of returning the same value twice.
			needsAdvance = true;
			return retval;
		} else { throw new NoSuchElementException(); }
	}

	private void advance() {
		assert needsAdvance;

		needsAdvance = false;
		while (source.hasNext()) {
			final long value = source.next();
			try {
				if (predicate.test(value)) {
					nextValue = value;
					hasNextValue = true;
					return;
				}
			} catch (final NoSuchElementException e) { throw passThrough(e); }
		}
		// Reached only when the source runs out with no match.
		hasNextValue = false;
	}

	/**
	 * Returns the same exception unchanged, so the catch blocks rethrow it as is.
	 */
	private static NoSuchElementException passThrough(final NoSuchElementException e) { return e; }

	private final LongIterator source;
	private final LongPredicate predicate;
	private boolean needsAdvance = true;
	private long nextValue;
	private boolean hasNextValue;
}
