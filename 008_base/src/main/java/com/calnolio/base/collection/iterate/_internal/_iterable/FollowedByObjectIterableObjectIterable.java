/*
 * Concatenates two object iterables so that each pass yields the elements of the first source and
 * then those of the second, through a private iterator that holds one iterator of each source. A
 * combined size is reported only when both sources are sized.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class FollowedByObjectIterableObjectIterable<E> extends AbstractObjectIterable<E> {

	private final class ChainedIterator extends AbstractObjectIterator<E> {
		/**
		 * These initializers read the outer fields, so both source iterators are created as soon
		 * as iterator() builds a ChainedIterator, before any element is read.
		 */
		private final ObjectIterator<E> firstIterator = firstIterable.iterator();
		private final ObjectIterator<E> secondIterator = secondIterable.iterator();

		@NotNull
		@Override
		protected E provideNext() {
			// Draws from the first iterator while it reports more elements, and otherwise from the
			// second.
			return this.firstIterator.hasNext() ? this.firstIterator.next() : this.secondIterator.next();
		}

		@Override
		public boolean hasNext() {
			return this.firstIterator.hasNext() || this.secondIterator.hasNext();
		}
	}

	private final ObjectIterable<E> firstIterable;
	private final ObjectIterable<E> secondIterable;

	public FollowedByObjectIterableObjectIterable(ObjectIterable<E> first, ObjectIterable<E> second) {
		this.firstIterable = first;
		this.secondIterable = second;
	}

	@NotNull
	@Override
	public ObjectIterator<E> iterator() {
		return new ChainedIterator();
	}

	@Override
	public int size() {
		// Gives -1 as soon as either side is unsized. For example, sized sources of 3 and 4 give
		// 7.
		return this.firstIterable.isSized() && this.secondIterable.isSized()
		       ? this.firstIterable.size() + this.secondIterable.size() : -1;
	}
}
