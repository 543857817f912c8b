/*
 * Lazily yields only the source elements that pass the predicate, reading at most one element
 * ahead; hasNext0 scans forward to the next match and caches it, and next0 hands out that cached
 * match and marks that the next query must scan again.
 */
package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar.IoPredicate;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the elements from an underlying iterator that match the given criteria and skips over the rest
 *
 * @param <E> type of the elements being iterated over
 */
public final class FilterIoIterator<E> extends SourcedIoIterator<E, E> {

	private final IoPredicate<? super E> predicate;
	/**
	 * Starts true so the first hasNext0 call triggers a scan; false while a scan result is
	 * pending.
	 */
	private boolean advanceNeeded = true;
	private E nextItem;
	private boolean hasItem;

	public FilterIoIterator(final @NotNull IoIterator<E> source, final IoPredicate<? super E> predicate) {
		super(source);
		this.predicate = predicate;
	}

	@Override
	protected boolean hasNext0() throws IOException {
		if (advanceNeeded) {
			advance();
		}
		return hasItem;
	}

	@Override
	protected @NotNull E next0() throws IOException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		assert nextItem != null;
		final E next = this.nextItem;
		advanceNeeded = true;
		// Clearing the cache keeps the precondition asserted in advance.
		nextItem = null;
		return next;
	}

	private void advance() throws IOException {
		assert advanceNeeded && nextItem == null;
		advanceNeeded = false;
		while (source.hasNext()) {
			final E next = source.next();
			if (predicate.test(next)) {
				this.nextItem = next;
				this.hasItem = true;
				return;
			}
		}
		// Source exhausted without a match, so later queries return false.
		hasItem = false;
	}

}
