/*
 * Yields a single head value and then every element of a tail iterable, lazily. Each iterator
 * walks the tail afresh, and the reported size is one more than the tail's when the tail is sized.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import org.jetbrains.annotations.NotNull;

/** Prepend a value to a {@linkplain ObjectIterable} */
public final class HeadedByElementObjectIterable<E> extends AbstractObjectIterable<E> {

	public HeadedByElementObjectIterable(final E head, final ObjectIterable<E> tail) {
		this.head = head;
		this.tail = tail;
	}

	@NotNull
	@Override
	public ObjectIterator<E> iterator() { return new HeadedIterator(); }

	/**
	 * An unsized tail gives -1; a tail of size 3 gives 4.
	 */
	@Override
	public int size() { return tail.isSized() ? 1 + tail.size() : -1; }

	/**
	 * ObjectIterator that takes from {@code tail} after handling {@code head}
	 */
	private final class HeadedIterator implements ObjectIterator<E> {

		/**
		 * Before the head is returned this is true even for an empty tail.
		 */
		@Override
		public boolean hasNext() { return !headReturned || tailIterator.hasNext(); }

		@NotNull
		@Override
		public E next() {
			// After the head, calls go straight to the tail iterator, so its end-of-data behaviour
			// applies.
			if (headReturned) { return tailIterator.next(); }

			headReturned = true;
			return head;
		}

		/**
		 * Made with each HeadedIterator, so every iterator() call walks the tail independently.
		 */
		private final ObjectIterator<E> tailIterator = tail.iterator();
		private boolean headReturned;
	}

	private final E head;
	private final ObjectIterable<E> tail;
}
