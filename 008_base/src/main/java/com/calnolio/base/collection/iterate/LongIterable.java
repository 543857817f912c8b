/*
 * Provides a lazy, re-iterable view over primitive long values. Every query, conversion and
 * aggregate pulls a fresh iterator from iterator() and walks it. The derived views (filter,
 * sorted, reversed, map, mapToObject, peek) return new iterables whose iterator() wraps a fresh
 * iterator or the source iterable on each call. Because toArray walks the elements twice,
 * iterator() must yield the same elements on every call.
 */
package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.iterate._internal._iterable.AbstractLongIterable;
import com.calnolio.base.collection.iterate._internal._iterator._long.ArrayLongIterator;
import com.calnolio.base.collection.iterate._internal._iterator._long.EmptyLongIterator;
import com.calnolio.base.collection.iterate._internal._iterator._long.FilterLongIterator;
import com.calnolio.base.collection.iterate._internal._iterator._long.ReversedLongIterator;
import com.calnolio.base.collection.iterate._internal._iterator._long.SingletonLongIterator;
import com.calnolio.base.collection.iterate._internal._iterator._long.SortedLongIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import java.util.Objects;
import java.util.function.LongBinaryOperator;
import java.util.function.LongConsumer;
import java.util.function.LongFunction;
import java.util.function.LongPredicate;
import java.util.function.LongUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * A long-valued iterable over a set of elements. The iterable is meant as
 * immutable view over a list of elements and a cheap operation to be kept
 * around for later use.
 * <p>
 * Consequent calls to {@link #iterator} should always produce the same result,
 * that is how the forEach loop will retrieve an iterator at the beginning and
 * then traverse that.
 */
public interface LongIterable {

	@NotNull
	LongIterator iterator();

	// QUERY

	default long first() {
		// Takes the first element of a new iterator without a hasNext check, so the empty case is
		// left to that iterator's next().
		return iterator().next();
	}

	default long firstOrDefault(long defaultValue) {
		LongIterator it = iterator();
		return it.hasNext() ? it.next() : defaultValue;
	}

	default boolean isEmpty() {
		return !isPresent();
	}

	default boolean isPresent() {
		return iterator().hasNext();
	}

	/**
	 * Stops at the first match. On an empty iterable this gives false, while noneMatch and
	 * allMatch both give true.
	 */
	default boolean anyMatch(@NotNull LongPredicate predicate) {
		LongIterator it = iterator();
		while (it.hasNext()) {
			if (predicate.test(it.next())) {
				return true;
			}
		}
		return false;
	}

	default boolean noneMatch(@NotNull LongPredicate predicate) {
		LongIterator it = iterator();
		while (it.hasNext()) {
			if (predicate.test(it.next())) {
				return false;
			}
		}
		return true;
	}

	default boolean allMatch(@NotNull LongPredicate predicate) {
		LongIterator it = iterator();
		while (it.hasNext()) {
			if (!predicate.test(it.next())) {
				return false;
			}
		}
		return true;
	}

	// CONVERSION

	default long[] toArray() {
		// Walks the elements once to size the array and again to fill it. Any count of
		// Integer.MAX_VALUE or more is refused with an exception before any allocation.
		long count = this.count();
		if (count >= Integer.MAX_VALUE) {
			throw new IllegalStateException("can't create array from " + count + " elements");
		}
		long[] array = new long[(int) count];
		int index = 0;
		LongIterator it = this.iterator();
		while (it.hasNext()) {
			// index stays in range only if this second pass yields no more elements than count()
			// saw.
			array[index++] = it.next();
		}
		return array;
	}

	// TRANSFORMATION

	default void forEach(@NotNull LongConsumer consumer) {
		Objects.requireNonNull(consumer);
		LongIterator it = iterator();
		while (it.hasNext()) {
			consumer.accept(it.next());
		}
	}

	/**
	 * The result is seeded with the first element, not with identity, so identity is returned only
	 * when the iterable is empty. For example, {2, 3} with Long::sum and identity 10 gives 5.
	 */
	default long reduce(LongBinaryOperator operator, long identity) {
		LongIterator it = iterator();
		if (!it.hasNext()) {
			return identity;
		}
		long result = it.next();
		while (it.hasNext()) {
			result = operator.applyAsLong(result, it.next());
		}
		return result;
	}

	default long count() {
		// Counts by running a fresh iterator to its end, so each call costs a full pass.
		long count = 0;
		LongIterator it = this.iterator();
		while (it.hasNext()) {
			count++;
			it.next();
		}
		return count;
	}

	// DERIVED

	default LongIterable filter(@NotNull LongPredicate filter) {
		// Each iterator() call wraps a new source iterator, so the predicate runs again on every
		// pass.
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				return new FilterLongIterator(LongIterable.this.iterator(), filter);
			}
		};
	}

	default LongIterable sorted() {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				// Passes the source iterable itself, not an iterator, and builds a new
				// SortedLongIterator for each pass.
				return new SortedLongIterator(LongIterable.this);
			}
		};
	}

	default LongIterable reversed() {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				return new ReversedLongIterator(LongIterable.this);
			}
		};
	}

	default <R> ObjectIterable<R> mapToObject(LongFunction<R> mapping) {
		return new AbstractObjectIterable<R>() {
			@Override
			@NotNull
			public ObjectIterator<R> iterator() {
				// The source iterator is taken once per iterator() call, so separate passes
				// advance independently, and the mapping runs lazily inside next().
				LongIterator source = LongIterable.this.iterator();
				return new ObjectIterator<R>() {
					@Override
					public boolean hasNext() {
						return source.hasNext();
					}

					@Override
					@NotNull
					public R next() {
						return mapping.apply(source.next());
					}
				};
			}
		};
	}

	default LongIterable map(LongUnaryOperator mapping) {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				LongIterator source = LongIterable.this.iterator();
				return new LongIterator() {
					@Override
					public boolean hasNext() {
						return source.hasNext();
					}

					@Override
					public long next() {
						return mapping.applyAsLong(source.next());
					}
				};
			}
		};
	}

	default LongIterable peek(LongConsumer task) {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				return new LongIterator() {
					// The task runs inside next() for each element pulled, again on every later
					// pass, and never for elements that are not reached.
					private final LongIterator source = LongIterable.this.iterator();

					@Override
					public boolean hasNext() {
						return source.hasNext();
					}

					@Override
					public long next() {
						long result = source.next();
						task.accept(result);
						return result;
					}
				};
			}
		};
	}

	// INSTANTIATION

	static LongIterable of() {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				// Every pass over every empty iterable gets the one shared
				// EmptyLongIterator.INSTANCE.
				return EmptyLongIterator.INSTANCE;
			}
		};
	}

	static LongIterable of(long value) {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				return new SingletonLongIterator(value);
			}
		};
	}

	static LongIterable of(long... array) {
		return new AbstractLongIterable() {
			@Override
			@NotNull
			public LongIterator iterator() {
				// The varargs array is captured by the iterable and handed to a new
				// ArrayLongIterator on each pass.
				return new ArrayLongIterator(array);
			}
		};
	}

	default long sum() {
		// Zero is only the result for an empty iterable, because reduce seeds with the first
		// element.
		return sum(0);
	}

	default long sum(long firstOperand) {
		return reduce(Long::sum, firstOperand);
	}

	default long max() {
		return max(0);
	}

	default long max(long firstOperand) {
		// firstOperand is never compared with the elements; it is only the empty-case result. For
		// example, {-5, -3} gives -3 from max(), and an empty iterable gives 0.
		return reduce(Long::max, firstOperand);
	}

	default long min() {
		return min(0);
	}

	default long min(long firstOperand) {
		return reduce(Long::min, firstOperand);
	}

}
