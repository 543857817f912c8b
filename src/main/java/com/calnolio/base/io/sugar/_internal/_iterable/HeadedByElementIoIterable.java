/*
 * Yields a fixed head element first, then every element of the tail iterable. The tail iterator is
 * opened as soon as an iterator is created, while the head needs no source call.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Allows the iteration over another iterable, adding an additional element at the beginning
 *
 * @param <E> type of the elements being iterated over
 */
public final class HeadedByElementIoIterable<E> extends AbstractIoIterable<E> {
	private final @NotNull E head;
	private final @NotNull IoIterable<E> tail;

	public HeadedByElementIoIterable(final @NotNull E head, final @NotNull IoIterable<E> tail) {
		this.head = head;
		this.tail = tail;
	}

	@Override
	protected @NotNull AbstractIoIterator<E> iterator0() {
		return new AbstractIoIterator<E>() {
			private final @NotNull IoIterator<E> iterator = tail.iterator();
			private boolean headReturned;

			@Override
			public boolean hasNext0() throws IOException {
				// True before the head is taken whatever the tail holds, so an empty tail still
				// gives one element.
				return !headReturned || iterator.hasNext();
			}

			@Override
			public @NotNull E next0() throws IOException {
				if (!headReturned) {
					headReturned = true;
					return head;
				}
				// After the head, calls pass straight to the tail iterator.
				return iterator.next();
			}
		};
	}
}
