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

/**
 * Primitive Iterable for int elements. Note that {@link #toArray()} will work
 * only on iterables that contain fewer than 2147483647 elements
 * (Integer.MAX_VALUE), because no single Java array can hold more than that;
 * for bigger iterables it throws an exception.
 *
 * <p>
 * Intermediate and terminal operations are named consistently with Java's
 * Stream.
 * </p>
 */
@SuppressWarnings({ "LambdaParameterHidingMemberVariable", "ProhibitedExceptionDeclared" })
public interface IntIterable {

	/**
	 * @return an empty iterable
	 */
	static IntIterable of() {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				return EmptyIntIterator.INSTANCE;
			}
		};
	}

	/**
	 * @return a iterable for the given element
	 */
	@SuppressWarnings("ImplicitNumericConversion")
	static IntIterable of(final int value) {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				return new SingletonIntIterator(value);
			}
		};
	}

	/**
	 * @return an iterable for the given elements
	 */
	static IntIterable of(final int... array) {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				// Every iterator created here is handed the same array reference.
				return new ArrayIntIterator(array);
			}
		};
	}

	/*
	 * The following methods are named as in Iterable
	 */

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 */
	default void forEach(@NotNull final IntConsumer consumer) {
		// Fails fast on a null consumer, even when there is nothing to iterate.
		Objects.requireNonNull(consumer);

		final IntIterator iterator = iterator();
		try {
			while (iterator.hasNext()) {
				consumer.accept(iterator.next());
			}
		} catch (final IllegalStateException e) { throw passThrough(e); }
	}

	/*
	 * Defaults for stream-like methods
	 */

	/**
	 * @return filtering {@linkplain IntIterable} for this
	 */
	default IntIterable filter(final IntPredicate filter) {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				// Wraps a fresh source iterator for every iterator() call, so filtered iterations
				// are independent.
				return new FilterIntIterator(IntIterable.this.iterator(), filter);
			}
		};
	}

	/**
	 * Sorts values as they come by the underlying {@linkplain #iterator()}.
	 *
	 * @return a new {@linkplain IntIterable} with sorted elements
	 */
	default IntIterable sorted() {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				// Handed the whole iterable, and set up again on each iterator() call.
				return new SortedIntIterator(IntIterable.this);
			}
		};
	}

	/**
	 * @return an {@link IntIterable} that returns elements in reverse order as
	 *         the given {@code iterable}
	 */
	default IntIterable reversed() {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				return new ReversedIntIterator(IntIterable.this);
			}
		};
	}

	/**
	 * @return first element of {@linkplain #iterator()}
	 * @see #firstOrDefault(int)
	 */
	default int first() {
		// There is no hasNext check, so on an empty iterable the result is whatever the exhausted
		// iterator's next() does.
		return iterator().next();
	}

	/**
	 * @return first element of {@linkplain #iterator()} or {@code defaultValue}
	 *         if no element can be iterated
	 */
	default int firstOrDefault(final int defaultValue) {
		final IntIterator iterator = iterator();
		try {
			return iterator.hasNext() ? iterator.next() : defaultValue;
		} catch (final IllegalStateException e) { throw passThrough(e); }
	}

	/**
	 * NB: may or may not scan all elements.
	 *
	 * @return {@code true} if any of the remaining element from this
	 *         {@linkplain IntIterable} matches given predicate
	 */
	default boolean anyMatch(@NotNull final IntPredicate predicate) {
		final IntIterator iterator = iterator();
		// An empty iterable gives false.
		while (iterator.hasNext()) {
			final int next = iterator.next();
			try {
				if (predicate.test(next)) { return true; }
			} catch (final IllegalStateException e) { throw passThrough(e); }
		}
		return false;
	}

	/**
	 * NB: may or may not scan all elements.
	 *
	 * @return {@code true} if no remaining element from the given iterable
	 *         matches given predicate
	 */
	default boolean noneMatch(@NotNull final IntPredicate predicate) {
		final IntIterator iterator = iterator();
		// An empty iterable gives true.
		while (iterator.hasNext()) {
			final int next = iterator.next();
			try {
				if (predicate.test(next)) { return false; }
			} catch (final IllegalStateException e) { throw passThrough(e); }
		}
		return true;
	}

	/**
	 * NB: may or may not scan all elements.
	 *
	 * @return {@code true} if all of the remaining elements from this
	 *         {@linkplain IntIterable} match the given predicate
	 */
	default boolean allMatch(@NotNull final IntPredicate predicate) {
		final IntIterator iterator = iterator();
		// An empty iterable gives true.
		while (iterator.hasNext()) {
			final int next = iterator.next();
			try {
				if (!predicate.test(next)) { return false; }
			} catch (final IllegalStateException e) { throw passThrough(e); }
		}
		return true;
	}

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 *
	 * @return number of remaining elements
	 */
	default long count() {
		// A long total keeps counts beyond the int range from wrapping. next() is called only to
		// advance the iterator.
		long total = 0;
		final IntIterator iterator = iterator();
		while (iterator.hasNext()) {
			++total;
			iterator.next();
		}
		return total;
	}

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 *
	 * @return iterables elements added up
	 */
	default int sum() { return sum(0); }

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 *
	 * @return remaining iterables elements added up on top of given initial
	 *         value
	 */
	default int sum(final int initialValue) { return reduce(Integer::sum, 0) + initialValue; }

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 *
	 * @return biggest integer from remaining values; returns 0 for an empty
	 *         {@linkplain IntIterable}
	 */
	default int max() { return max(0); }

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 *
	 * @return biggest integer from remaining values; returns
	 *         {@code defaultValue} for an empty {@linkplain IntIterable}
	 */
	default int max(final int defaultValue) { return reduce(Integer::max, defaultValue); }

	/**
	 * Iterates over remaining values of {@linkplain #iterator() iterator}
	 *
	 * @return smallest integer from remaining values; returns 0 for an empty
	 *         {@linkplain IntIterable}
	 */
	default int min() { return min(0); }

	/**
	 * @return smallest integer from remaining values; returns
	 *         {@code defaultValue} for an empty {@linkplain IntIterable}
	 */
	default int min(final int defaultValue) { return reduce(Integer::min, defaultValue); }

	/** @return {@code true} if this {@link IntIterable} has no remaining elements */
	default boolean isEmpty() {
		try {
			// Each call creates a new iterator to probe for a first element.
			return !isPresent();
		} catch (final IllegalStateException e) { throw passThrough(e); }
	}

	/** @return {@code true} if this {@link IntIterable} has remaining elements */
	default boolean isPresent() { return iterator().hasNext(); }

	/** @return an iterator to the iterables elements */
	@NotNull
	IntIterator iterator();

	/*
	 * Terminal operations. Default implementation consumes this {@link IntIterable}
	 */

	/**
	 * @return remaining elements as a new int[]
	 *
	 * @throws IllegalStateException if this collection contains more than
	 *                               {@code Integer.MAX_VALUE - 1} elements
	 */
	default int[] toArray() {
		// The iterable is walked twice. If the second pass yielded more elements than the first
		// counted, the fill would overrun the array.
		final long count = count();
		try {
			// Rejects exactly Integer.MAX_VALUE too, which matches the documented limit of
			// Integer.MAX_VALUE - 1.
			if (count >= Integer.MAX_VALUE) { throw new IllegalStateException("can't create array from " + count + " elements"); }
		} catch (final IllegalStateException e) { throw passThrough(e); }
		// After the check above, the cast to int cannot truncate.
		final int result[] = new int[(int) count];
		int i = 0;
		final IntIterator iterator = iterator();
		try {
			while (iterator.hasNext()) { result[i++] = iterator.next(); }
		} catch (final IllegalStateException e) { throw passThrough(e); }
		return result;
	}

	/**
	 * Allocates a new object instance for every value returned from
	 * {@code iterator().next()}
	 *
	 * @return an Iterable that will sit on this iterable and return whatever
	 *         {@code function} produces
	 */
	@SuppressWarnings("AnonymousInnerClassMayBeStatic")
	default <R> ObjectIterable<R> mapToObject(final IntFunction<R> mapping) {
		return new AbstractObjectIterable<R>() {

			@Override
			@NotNull
			public ObjectIterator<R> iterator() {
				// A new source iterator per call keeps separate iterations from sharing a
				// position.
				final IntIterator sourceIterator = IntIterable.this.iterator();
				return new ObjectIterator<R>() {

					@Override
					public boolean hasNext() { return sourceIterator.hasNext(); }

					@Override
					@NotNull
					public R next() { return mapping.apply(sourceIterator.next()); }
				};
			}
		};
	}

	/** @return an IntIterable that will map elements with {@code mapping} */
	@SuppressWarnings("AnonymousInnerClassMayBeStatic")
	default IntIterable map(final IntUnaryOperator mapping) {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				// A new source iterator per call keeps separate iterations from sharing a
				// position.
				final IntIterator sourceIterator = IntIterable.this.iterator();
				return new IntIterator() {

					@Override
					public boolean hasNext() { return sourceIterator.hasNext(); }

					@Override
					public int next() { return mapping.applyAsInt(sourceIterator.next()); }
				};
			}
		};
	}

	/**
	 * Converts to a {@linkplain LongIterable}
	 *
	 * @return {@linkplain LongIterable} view for {@linkplain #iterator()}
	 */
	@NotNull
	default LongIterable mapToLong() {
		return new AbstractLongIterable() {

			@Override
			@NotNull
			public LongIterator iterator() {
				final IntIterator sourceIterator = IntIterable.this.iterator();
				return new LongIterator() {

					@Override
					public boolean hasNext() { return sourceIterator.hasNext(); }

					// Widening int to long is exact, so every value keeps its sign and magnitude.
					@Override
					public long next() { return sourceIterator.next(); }
				};
			}
		};
	}

	/**
	 * Returns a view of this {@linkplain IntIterable} returning the same
	 * elements, but with the disadvantage that is calls {@code task} for every
	 * iterated element. @see java.util.stream.Stream#peek(Consumer)
	 */
	@SuppressWarnings("AnonymousInnerClassMayBeStatic")
	default IntIterable peek(final IntConsumer task) {
		return new AbstractIntIterable() {

			@Override
			@NotNull
			public IntIterator iterator() {
				return new IntIterator() {

					// Created along with the wrapping iterator, so each iterator() call has its
					// own source.
					private final IntIterator source = IntIterable.this.iterator();

					@Override
					public boolean hasNext() { return source.hasNext(); }

					@Override
					public int next() {
						final int next = source.next();
						// task sees each element before the caller receives it. It runs once per
						// next() and again on every new iteration.
						task.accept(next);
						return next;
					}
				};
			}
		};
	}

	/**
	 * Combines remaining values from {@linkplain #iterator() iterator}.
	 *
	 * @param identity will be returned when this {@linkplain IntIterable} has
	 *                 no elements
	 * @return identity when this has no elements, otherwise the value
	 *         determined by all the elements combined with
	 *         {@code operation} in order
	 */
	@SuppressWarnings("MethodParameterNamingConvention")
	default int reduce(final IntBinaryOperator operation, final int identity) {
		final IntIterator iterator = iterator();
		try {
			if (!iterator.hasNext()) { return identity; }
		} catch (final IllegalStateException e) { throw passThrough(e); }
		// The first element seeds the result, and operation runs count-1 times. For example, [4,
		// 1, 7] with Integer::max gives max(max(4, 1), 7) = 7. Integer::sum wraps on overflow, so
		// Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
		int result = iterator.next();
		// Exceptions from operation or next() in this loop bypass passThrough.
		while (iterator.hasNext()) { result = operation.applyAsInt(result, iterator.next()); }
		return result;
	}

	// Returns its argument unchanged, and callers throw the result so the exception propagates as
	// is.
	private static IllegalStateException passThrough(final IllegalStateException e) { return e; }
}
