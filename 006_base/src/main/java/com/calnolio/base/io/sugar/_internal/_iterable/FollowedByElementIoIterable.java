/*
 * Wraps an IoIterable so that each new iterator yields all of the wrapped elements and then one
 * extra element. The anonymous iterator asks the wrapped iterator first and keeps its own flag for
 * whether the extra element was handed out, so each call to iterator0 starts over.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class FollowedByElementIoIterable<E> extends AbstractIoIterable<E> {

	public FollowedByElementIoIterable(IoIterable<E> iterable, E element) {
		this.iterable = iterable;
		this.element = element;
	}

	private final IoIterable<E> iterable;

	private final E element;

	@Override
	protected @NotNull AbstractIoIterator<E> iterator0() {
		return new AbstractIoIterator<E>() {

			private final IoIterator<E> iterator = iterable.iterator();

			private boolean elementReturned;

			@Override
			public boolean hasNext0() throws IOException {
				return iterator.hasNext() || !elementReturned;
			}

			@Override
			public @NotNull E next0() throws IOException {
				// The extra element comes only after the wrapped iterator is exhausted and only
				// once; a further call throws NoSuchElementException.
				if (iterator.hasNext()) {
					return iterator.next();
				} else if (!elementReturned) {
					elementReturned = true;
					return element;
				} else {
					throw new NoSuchElementException();
				}
			}

		};
	}

}
