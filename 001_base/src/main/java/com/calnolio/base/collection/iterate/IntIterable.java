/*
 * Describes a lazily evaluated sequence of primitive ints: implementers supply only iterator(),
 * and every default method is built on iterators obtained from it. The factories wrap no value,
 * one value or an array. filter, sorted, reversed, map, mapToObject, mapToLong and peek return
 * wrappers that open a source iterator only when their own iterator() is called. sum, max and min
 * all route through reduce, which folds from the first element and returns the identity only for
 * an empty sequence. Each terminal operation starts a fresh iterator, and toArray starts two.
 */
package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.iterate._internal._iterable.AbstractIntIterable;
import com.calnolio.base.collection.iterate._internal._iterable.AbstractLongIterable;
import com.calnolio.base.collection.iterate._internal._iterator._int.ArrayIntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.EmptyIntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.FilterIntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.ReversedIntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.SingletonIntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.SortedIntIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import java.util.Objects;
import java.util.function.IntBinaryOperator;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

public
interface IntIterable {

	static IntIterable of() {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				// Every call returns the same shared iterator instance.
				return EmptyIntIterator.INSTANCE;
			}
		};
	}

	static IntIterable of(int value) {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				return new SingletonIntIterator(value);
			}
		};
	}

	static IntIterable of(int... values) {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				// Each iterator() call builds a new ArrayIntIterator over the same values array.
				return new ArrayIntIterator(values);
			}
		};
	}

	/**
	 * @see java.util.stream.IntStream#forEach(java.util.function.IntConsumer)
	 * @param action The action to be performed for each element.
	 */
	default void forEach(@NotNull IntConsumer action) {
		// Checked up front so that a null action fails even when there are no elements.
		Objects.requireNonNull(action);
		IntIterator i=iterator();
		while (i.hasNext()) {
			action.accept(i.next());
		}
	}

	default IntIterable filter(IntPredicate test) {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				// Asks for a new source iterator on every call, so the filtered view can be walked
				// again whenever the source can.
				return new FilterIntIterator(IntIterable.this.iterator(), test);
			}
		};
	}

	/**
	 * @return A new IntIterable containing this Iterables elements in their natural order.
	 */
	default IntIterable sorted() {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				// Hands the whole iterable to SortedIntIterator, and the sorting work happens anew
				// on each iterator() call.
				return new SortedIntIterator(IntIterable.this);
			}
		};
	}

	default IntIterable reversed() {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				// Passes the iterable itself, not an iterator, and leaves it to the reversing
				// iterator to decide how to read the source.
				return new ReversedIntIterator(IntIterable.this);
			}
		};
	}

	default int first() {
		// There is no hasNext check, so on an empty iterable the outcome is whatever the
		// iterator's next() does. firstOrDefault supplies a fallback instead.
		return iterator().next();
	}

	default int firstOrDefault(int fallback) {
		IntIterator i=iterator();
		return i.hasNext()? i.next() : fallback;
	}

	default boolean anyMatch(@NotNull IntPredicate test) {
		IntIterator i=iterator();
		while (i.hasNext()) {
			// Stops at the first match, so later elements are never pulled.
			if (test.test(i.next()))
				return true;
		}
		return false;
	}

	default boolean noneMatch(@NotNull IntPredicate test) {
		IntIterator i=iterator();
		while (i.hasNext()) {
			if (test.test(i.next()))
				return false;
		}
		return true;
	}

	default boolean allMatch(@NotNull IntPredicate test) {
		IntIterator i=iterator();
		while (i.hasNext()) {
			// Stops at the first failing element. An empty iterable gives true.
			if (!test.test(i.next()))
				return false;
		}
		return true;
	}

	default long count() {
		// Calls next() only to advance the iterator. The long result lets counts pass the int
		// range.
		long c=0;
		IntIterator i=iterator();
		while (i.hasNext()) {
			++c;
			i.next();
		}
		return c;
	}

	default int sum(){
		// Returns 0 for an empty iterable. Integer::sum wraps on overflow, so summing
		// Integer.MAX_VALUE and 1 gives Integer.MIN_VALUE.
		return sum(0);
	}

	default int sum(int identity){
		return reduce(Integer::sum,identity);
	}

	default int max(){
		// 0 is returned only when there are no elements and is never compared with them. For
		// example, max over [-3, -1] is -1, not 0.
		return max(0);
	}

	default int max(int identity){
		return reduce(Integer::max,identity);
	}

	default int min(){
		// 0 is returned only when there are no elements, so min over [4, 7] is 4.
		return min(0);
	}

	default int min(int identity){
		return reduce(Integer::min,identity);
	}


	default boolean isEmpty() {
		return !isPresent();
	}

	default boolean isPresent() {
		return iterator().hasNext();
	}

	@NotNull
	IntIterator iterator();

	default int[] toArray() {
		long l=count();
		// Iterates twice, once to count and once to fill, so the source must yield the same
		// elements both times. A count of Integer.MAX_VALUE or more throws.
		if (l<Integer.MAX_VALUE) {
			int[] a=new int[(int) l];
			{
				int i=0;
				IntIterator it=iterator();
				while (it.hasNext()) {
					a[i++]=it.next();
				}
			}
			return a;
		} else {
			throw new IllegalStateException("can't create array from "+l+" elements");
		}
	}

	default <R> ObjectIterable<R> mapToObject(IntFunction<R> mapping) {
		return new AbstractObjectIterable<R>() {
			@NotNull
			@Override
			public ObjectIterator<R> iterator() {
				// One source iterator is created per mapped iterator. mapping runs on each next()
				// call, not in advance.
				IntIterator i1=IntIterable.this.iterator();
				return new ObjectIterator<R>() {
					@Override
					public boolean hasNext() {
						return i1.hasNext();
					}

					@NotNull
					@Override
					public R next() {
						return mapping.apply(i1.next());
					}
				};
			}
		};
	}

	default IntIterable map(IntUnaryOperator mapping) {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				// Keeps the same length as the source, because hasNext and next are forwarded
				// one-to-one.
				IntIterator i1=IntIterable.this.iterator();
				return new IntIterator() {
					@Override
					public boolean hasNext() {
						return i1.hasNext();
					}

					@Override
					public int next() {
						return mapping.applyAsInt(i1.next());
					}
				};
			}
		};
	}


	@NotNull
	default LongIterable mapToLong() {
		return new AbstractLongIterable() {
			@NotNull
			@Override
			public LongIterator iterator() {
				IntIterator i1=IntIterable.this.iterator();
				return new LongIterator() {
					@Override
					public boolean hasNext() {
						return i1.hasNext();
					}

					@Override
					public long next() {
						// Each int widens to long without loss, so -5 becomes -5L.
						return i1.next();
					}
				};
			}
		};
	}

	default IntIterable peek(IntConsumer task) {
		return new AbstractIntIterable() {
			@NotNull
			@Override
			public IntIterator iterator() {
				return new IntIterator() {
					// The source iterator is opened when this wrapper is created. task runs on
					// each pulled element, and runs again on every new iteration.
					private final IntIterator src=IntIterable.this.iterator();

					@Override
					public boolean hasNext() {
						return src.hasNext();
					}

					@Override
					public int next() {
						final int e=src.next();
						task.accept(e);
						return e;
					}
				};
			}
		};
	}

	/**
	 * Performs a left fold seeded with the first element, not with identity. For example,
	 * reduce(Integer::sum, 10) over [1, 2, 3] gives 6, and over an empty iterable gives 10.
	 */
	default int reduce(IntBinaryOperator operator, int identity){
		IntIterator i=iterator();
		if(i.hasNext()){
			int e1=i.next();
			while (i.hasNext()) {
				e1=operator.applyAsInt(e1,i.next());
			}
			return e1;
		} else {
			return identity;
		}
	}
}
