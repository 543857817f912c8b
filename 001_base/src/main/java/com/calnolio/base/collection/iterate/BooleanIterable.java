/*
 * Describes a lazily evaluated sequence of primitive booleans: implementers supply only
 * iterator(), and every default method is built on iterators obtained from it. The factories wrap
 * no value, one value or an array. filter, reversed, map, mapToObject and peek return new
 * iterables that wrap this one and create a source iterator only when their own iterator() is
 * called. Each terminal operation starts a fresh iterator, and toArray starts two, so results
 * depend on iterator() being repeatable.
 */
package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.iterate._internal._iterable.AbstractBooleanIterable;
import com.calnolio.base.collection.iterate._internal._iterator._boolean.ArrayBooleanIterator;
import com.calnolio.base.collection.iterate._internal._iterator._boolean.EmptyBooleanIterator;
import com.calnolio.base.collection.iterate._internal._iterator._boolean.FilterBooleanIterator;
import com.calnolio.base.collection.iterate._internal._iterator._boolean.ReversedBooleanIterator;
import com.calnolio.base.collection.iterate._internal._iterator._boolean.SingletonBooleanIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.sugar.function.BooleanConsumer;
import com.calnolio.base.sugar.function.BooleanFunction;
import com.calnolio.base.sugar.function.BooleanPredicate;
import com.calnolio.base.sugar.function.BooleanUnaryOperator;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public
interface BooleanIterable {

	static BooleanIterable of() {
		return new AbstractBooleanIterable() {
			@NotNull
			@Override
			public BooleanIterator iterator() {
				// Every call returns the same shared iterator instance.
				return EmptyBooleanIterator.INSTANCE;
			}
		};
	}

	static BooleanIterable of(boolean value) {
		return new AbstractBooleanIterable() {
			@NotNull
			@Override
			public BooleanIterator iterator() {
				return new SingletonBooleanIterator(value);
			}
		};
	}

	static BooleanIterable of(boolean... values) {
		return new AbstractBooleanIterable() {
			@NotNull
			@Override
			public BooleanIterator iterator() {
				// Each iterator() call builds a new ArrayBooleanIterator over the same values
				// array.
				return new ArrayBooleanIterator(values);
			}
		};
	}

	/**
	 * @param action The action to be performed for each element.
	 */
	default void forEach(@NotNull BooleanConsumer action) {
		// Checked up front so that a null action fails even when there are no elements.
		Objects.requireNonNull(action);
		BooleanIterator i=iterator();
		while (i.hasNext()) {
			action.accept(i.next());
		}
	}

	default BooleanIterable filter(BooleanPredicate test) {
		return new AbstractBooleanIterable() {

			@NotNull
			@Override
			public BooleanIterator iterator() {
				// Asks for a new source iterator on every call, so the filtered iterable can be
				// walked again whenever the source can.
				return new FilterBooleanIterator(BooleanIterable.this.iterator(), test);
			}
		};
	}

	default BooleanIterable reversed() {
		return new AbstractBooleanIterable() {

			@NotNull
			@Override
			public BooleanIterator iterator() {
				// Passes the iterable itself, not an iterator, and leaves it to the reversing
				// iterator to decide how to read the source.
				return new ReversedBooleanIterator(BooleanIterable.this);
			}
		};
	}

	default boolean first() {
		// There is no hasNext check, so on an empty iterable the outcome is whatever the
		// iterator's next() does. firstOrDefault supplies a fallback instead.
		return iterator().next();
	}

	default boolean firstOrDefault(boolean fallback) {
		BooleanIterator i=iterator();
		return i.hasNext()?i.next():fallback;
	}

	default boolean anyMatch(@NotNull BooleanPredicate test) {
		BooleanIterator i=iterator();
		while (i.hasNext()) {
			// Stops at the first match, so later elements are never pulled.
			if (test.test(i.next()))
				return true;
		}
		return false;
	}

	default boolean noneMatch(@NotNull BooleanPredicate test) {
		BooleanIterator i=iterator();
		while (i.hasNext()) {
			if (test.test(i.next()))
				return false;
		}
		return true;
	}

	/**
	 * Stops at the first failing element. An empty iterable gives true, as it does for noneMatch.
	 */
	default boolean allMatch(@NotNull BooleanPredicate test) {
		BooleanIterator i=iterator();
		while (i.hasNext()) {
			if (!test.test(i.next()))
				return false;
		}
		return true;
	}

	default long count() {
		// Calls next() only to advance the iterator. The long result keeps counts beyond the int
		// range from wrapping.
		long c=0;
		BooleanIterator i=iterator();
		while (i.hasNext()) {
			++c;
			i.next();
		}
		return c;
	}

	default boolean isEmpty() {
		// Each call builds a new iterator just to probe hasNext.
		return !isPresent();
	}

	default boolean isPresent() {
		return iterator().hasNext();
	}

	@NotNull
	BooleanIterator iterator();

	default boolean[] toArray() {
		// Iterates twice, once to count and once to fill, so the source must yield the same
		// elements both times. A count of Integer.MAX_VALUE or more throws.
		long l=count();
		if (l<Integer.MAX_VALUE) {
			boolean[] a=new boolean[(int) l];
			{
				int i=0;
				BooleanIterator it=iterator();
				while (it.hasNext()) {
					a[i++]=it.next();
				}
			}
			return a;
		} else {
			throw new IllegalStateException("can't create array from "+l+" elements");
		}
	}

	default <R> ObjectIterable<R> mapToObject(BooleanFunction<R> mapping) {
		return new AbstractObjectIterable<R>() {
			@NotNull
			@Override
			public ObjectIterator<R> iterator() {
				// One source iterator is created per mapped iterator. mapping runs on each next()
				// call, not in advance.
				BooleanIterator i1=BooleanIterable.this.iterator();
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

	default BooleanIterable map(BooleanUnaryOperator mapping) {
		return new AbstractBooleanIterable() {
			@NotNull
			@Override
			public BooleanIterator iterator() {
				// Keeps the same length as the source, because hasNext and next are forwarded
				// one-to-one.
				BooleanIterator i1=BooleanIterable.this.iterator();
				return new BooleanIterator() {
					@Override
					public boolean hasNext() {
						return i1.hasNext();
					}

					@Override
					public boolean next() {
						return mapping.applyAsBoolean(i1.next());
					}
				};
			}
		};
	}

	default BooleanIterable peek(BooleanConsumer task) {
		return new AbstractBooleanIterable() {
			@NotNull
			@Override
			public BooleanIterator iterator() {
				return new BooleanIterator() {
					// task runs when next() pulls an element, not when peek is called. Iterating
					// the result twice runs it twice.
					private final BooleanIterator src=BooleanIterable.this.iterator();

					@Override
					public boolean hasNext() {
						return src.hasNext();
					}

					@Override
					public boolean next() {
						final boolean e=src.next();
						task.accept(e);
						return e;
					}
				};
			}
		};
	}
}
