/*
 * Concatenates two object iterables into one that yields every element of first and then every
 * element of second. Each iterator() call creates a ChainedIterator, which opens fresh iterators
 * on both sources and drains the first before drawing from the second. size() reports a combined
 * size only when both sides report being sized.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final
class FollowedByObjectIterableObjectIterable<E> extends AbstractObjectIterable<E> {

	//----------------------------------------------------------------------------------
	//
	// constructor
	//
	//----------------------------------------------------------------------------------

	public
	FollowedByObjectIterableObjectIterable(
			final ObjectIterable<E> first,
			final ObjectIterable<E> second) {
		this.first = first;
		this.second = second;
	}

	//----------------------------------------------------------------------------------
	//
	// iterator
	//
	//----------------------------------------------------------------------------------

	@Override
	public @NotNull
	ObjectIterator<E> iterator() {
		return new ChainedIterator();
	}

	//----------------------------------------------------------------------------------
	//
	// size
	//
	//----------------------------------------------------------------------------------

	@Override
	public
	int size() {
		// For example, sized parts of 3 and 2 give 5; if either part is unsized the result is -1.
		if (first.isSized() && second.isSized()) {
			return first.size() + second.size();
		}
		else {
			return -1;
		}
	}

	//----------------------------------------------------------------------------------
	//
	// ChainedIterator
	//
	//----------------------------------------------------------------------------------

	private final
	class ChainedIterator extends AbstractObjectIterator<E> {

		@Override
		public
		boolean hasNext() {
			// True while either source has elements left, so an empty first source passes straight
			// on to the second.
			return firstIterator.hasNext() || secondIterator.hasNext();
		}

		@Override
		protected @NotNull E provideNext() {
			// Checks first again on each call, so elements come from first until it reports no
			// more.
			if (firstIterator.hasNext()) {
				return firstIterator.next();
			}
			else {
				return secondIterator.next();
			}
		}

		/**
		 * Both field initialisers run when ChainedIterator is constructed, so second.iterator() is
		 * called even if the traversal never gets past first.
		 */
		private final ObjectIterator<E> firstIterator = first.iterator();
		private final ObjectIterator<E> secondIterator = second.iterator();
	}

	//----------------------------------------------------------------------------------
	//
	// fields
	//
	//----------------------------------------------------------------------------------

	private final ObjectIterable<E> first;
	private final ObjectIterable<E> second;
}
