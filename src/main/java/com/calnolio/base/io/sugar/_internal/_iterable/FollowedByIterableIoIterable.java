/*
 * Concatenates two iterables, walking the first and then switching to an iterator over the second
 * once the first reports no more elements. The switch happens lazily, in whichever of hasNext0 or
 * next0 first sees the first iterator empty, so second.iterator() is called at most once per
 * iteration.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Allows the iteration over another iterable, adding the elements of another iterable at the end
 *
 * @param <E> type of the elements being iterated over
 */
public final class FollowedByIterableIoIterable<E> extends AbstractIoIterable<E> {
	private final @NotNull IoIterable<E> first;
	private final @NotNull IoIterable<E> second;

	public FollowedByIterableIoIterable(final @NotNull IoIterable<E> first, final @NotNull IoIterable<E> second) {
		this.first = first;
		this.second = second;
	}

	@Override
	protected @NotNull AbstractIoIterator<E> iterator0() {
		return new AbstractIoIterator<E>() {
			private @NotNull IoIterator<E> iterator = first.iterator();
			private boolean inFirst = true;

			@Override
			public boolean hasNext0() throws IOException {
				if (iterator.hasNext()) {
					return true;
				}
				// Only the first exhaustion triggers the switch; afterwards the answer comes from
				// the second iterator alone.
				if (inFirst) {
					iterator = second.iterator();
					inFirst = false;
				}
				return iterator.hasNext();
			}

			@Override
			public @NotNull E next0() throws IOException {
				// Once switched, the second iterator decides everything, including what happens
				// past its end.
				if (!inFirst || iterator.hasNext()) {
					return iterator.next();
				}
				iterator = second.iterator();
				inFirst = false;
				return iterator.next();
			}
		};
	}
}
