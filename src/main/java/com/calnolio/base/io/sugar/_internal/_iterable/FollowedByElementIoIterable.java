/*
 * Iterates the source to its end and then yields one extra element exactly once. Each call to
 * iterator0 opens a fresh source iterator with its own emitted flag, so separate iterations share
 * no state.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Allows the iteration over another iterable, adding an additional element at the end
 *
 * @param <E> type of the elements being iterated over
 */
public final class FollowedByElementIoIterable<E> extends AbstractIoIterable<E> {
	private final @NotNull IoIterable<E> source;
	private final @NotNull E element;

	public FollowedByElementIoIterable(final @NotNull IoIterable<E> source, final @NotNull E element) {
		this.source = source;
		this.element = element;
	}

	@Override
	protected @NotNull AbstractIoIterator<E> iterator0() {
		return new AbstractIoIterator<E>() {
			private final @NotNull IoIterator<E> iterator = source.iterator();
			// Set once the extra element is returned; until then hasNext0 stays true even after
			// the source is drained.
			private boolean emitted;

			@Override
			public boolean hasNext0() throws IOException {
				return iterator.hasNext() || !emitted;
			}

			@Override
			public @NotNull E next0() throws IOException {
				if (iterator.hasNext()) {
					return iterator.next();
				}
				if (!emitted) {
					emitted = true;
					return element;
				}
				// Reached only after both the source and the extra element are used up.
				throw new NoSuchElementException();
			}
		};
	}
}
