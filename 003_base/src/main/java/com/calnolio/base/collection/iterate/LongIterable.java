/*
 * Defines a lazily evaluated sequence of primitive longs. Three factories wrap nothing, one value
 * or an array. Default methods either build new views (filter, sorted, reversed, map, mapToObject,
 * peek) or consume the sequence (forEach, count, reduce and its sum/min/max forms, the match
 * tests, toArray). Every view is an anonymous AbstractLongIterable whose iterator() pulls a fresh
 * iterator from its source, so a view is recomputed on each traversal and nothing is cached. Each
 * terminal method calls iterator() itself, so calling two of them walks the source twice.
 * Implementors supply only iterator().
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

public
interface LongIterable {

	//----------------------------------------------------------------------------------
	//
	// public static factory methods
	//
	//----------------------------------------------------------------------------------

	public static
	LongIterable of() {
		// Each call returns a new anonymous iterable, but every iterator it hands out is the
		// shared EmptyLongIterator instance.
		return
				new AbstractLongIterable() {
					@Override
					public @NotNull
					LongIterator iterator() {
						return EmptyLongIterator.INSTANCE;
					}
				};
	}

	public static
	LongIterable of(long value) {
		return
				new AbstractLongIterable() {
					@Override
					public @NotNull
					LongIterator iterator() {
						return new SingletonLongIterator(value);
					}
				};
	}

	public static
	LongIterable of(long... array) {
		// The varargs array is held by the anonymous class, not copied here, and every iterator()
		// call builds a new ArrayLongIterator over that same array.
		return
				new AbstractLongIterable() {
					@Override
					public @NotNull
					LongIterator iterator() {
						return new ArrayLongIterator(array);
					}
				};
	}

	//----------------------------------------------------------------------------------
	//
	// default API
	//
	//----------------------------------------------------------------------------------

	public default
	void forEach(@NotNull final LongConsumer consumer) {
		// Rejects a null consumer before any iterator is created.
		Objects.requireNonNull(consumer);
		LongIterator i = iterator();
		try {
			while (i.hasNext()) {
				consumer.accept(i.next());
			}
		}
		catch (final IllegalStateException e) {
			throw passThrough(e);
		}
	}

	public default
	LongIterable filter(@NotNull final LongPredicate filter) {
		return new AbstractLongIterable() {
			@Override
			public @NotNull
			LongIterator iterator() {
				// The source iterator is fetched inside iterator(), not when filter is called, so
				// each traversal filters the source afresh.
				return new FilterLongIterator(LongIterable.this.iterator(), filter);
			}
		};
	}

	public default
	LongIterable sorted() {
		return new AbstractLongIterable() {
			@Override
			public @NotNull
			LongIterator iterator() {
				// Hands over the source iterable itself rather than an iterator, and a new
				// SortedLongIterator is built for each traversal.
				return new SortedLongIterator(LongIterable.this);
			}
		};
	}

	public default
	LongIterable reversed() {
		return new AbstractLongIterable() {
			@Override
			public @NotNull
			LongIterator iterator() {
				return new ReversedLongIterator(LongIterable.this);
			}
		};
	}

	public default
	long first() {
		// Calls next() without hasNext(), so the result on an empty sequence is whatever that
		// iterator's next() does; firstOrDefault checks first.
		return iterator().next();
	}

	public default
	long firstOrDefault(final long default_) {
		LongIterator i = iterator();
		try {
			// For example, of().firstOrDefault(7) returns 7, while of(4, 9).firstOrDefault(7)
			// returns 4.
			return i.hasNext() ? i.next() : default_;
		}
		catch (final IllegalStateException e) {
			throw passThrough(e);
		}
	}

	public default
	boolean anyMatch(@NotNull final LongPredicate predicate) {
		// Stops at the first element that passes; an empty sequence returns false.
		for (LongIterator i = iterator(); i.hasNext(); ) {
			final long next = i.next();
			try {
				if (predicate.test(next)) {
					return true;
				}
			}
			catch (final IllegalStateException e) {
				throw passThrough(e);
			}
		}
		return false;
	}

	public default
	boolean noneMatch(@NotNull final LongPredicate predicate) {
		// Returns false at the first passing element and true when none passes, including on an
		// empty sequence.
		for (LongIterator i = iterator(); i.hasNext(); ) {
			final long next = i.next();
			try {
				if (predicate.test(next)) {
					return false;
				}
			}
			catch (final IllegalStateException e) {
				throw passThrough(e);
			}
		}
		return true;
	}

	public default
	boolean allMatch(@NotNull final LongPredicate predicate) {
		// Returns false at the first element the predicate rejects; an empty sequence returns
		// true, so allMatch and noneMatch both hold on it.
		for (LongIterator i = iterator(); i.hasNext(); ) {
			final long next = i.next();
			try {
				if (!predicate.test(next)) {
					return false;
				}
			}
			catch (final IllegalStateException e) {
				throw passThrough(e);
			}
		}
		return true;
	}

	public default
	long count() {
		long count = 0;

		for (
				LongIterator i = iterator();
				i.hasNext();
		) {
			// Advances with next() as well as counting, so the whole source is drawn and any
			// upstream peek task or mapping runs for every element.
			count++;
			i.next();
		}

		return count;
	}

	public default
	long sum() {
		return sum(0);
	}

	public default
	long sum(final long orElse) {
		// The fold wraps on overflow as Long.sum does; for example, (3, 4) gives 7.
		return reduce(Long::sum, orElse);
	}

	public default
	long max() {
		// An empty sequence gives 0, the same result as a sequence whose largest value is 0, so
		// the two cases can't be told apart.
		return max(0L);
	}

	public default
	long max(final long orElse) {
		// orElse is only the empty-case result and never joins the comparison: of(5, -2).max(9)
		// returns 5, not 9.
		return reduce(Long::max, orElse);
	}

	public default
	long min() {
		return min(0L);
	}

	public default
	long min(final long orElse) {
		return reduce(Long::min, orElse);
	}

	public default
	boolean isEmpty() {
		try {
			return !isPresent();
		}
		catch (final IllegalStateException e) {
			throw passThrough(e);
		}
	}

	public default
	boolean isPresent() {
		// Opens a new iterator and asks only hasNext(), so no element is consumed.
		return iterator().hasNext();
	}

	//----------------------------------------------------------------------------------
	//
	// toArray
	//
	//----------------------------------------------------------------------------------

	public @NotNull
	LongIterator iterator();

	public default
	long[] toArray() {

		// toArray makes two passes: count() walks one iterator, then the loop below walks a
		// second. The source must yield the same number of elements both times for the array to be
		// filled exactly.
		final long size = count();
		try {
			// Counts from Integer.MAX_VALUE upward are rejected before allocation, since a Java
			// array is indexed by int; a count of 3 passes and gives a long[3].
			if (size >= Integer.MAX_VALUE) {
				throw new IllegalStateException("can't create array from " + size + " elements");
			}
		}
		catch (final IllegalStateException e) {
			throw passThrough(e);
		}

		final long[] array = new long[(int) size];
		int index = 0;
		for (LongIterator i = LongIterable.this.iterator(); i.hasNext(); ) {
			array[index++] = i.next();
		}

		return array;
	}

	//----------------------------------------------------------------------------------
	//
	// map
	//
	//----------------------------------------------------------------------------------

	public default
	<R> ObjectIterable<R> mapToObject(final LongFunction<R> mapping) {
		return
				new AbstractObjectIterable<R>() {
					@Override
					public @NotNull
					ObjectIterator<R> iterator() {
						final LongIterator sourceIterator = LongIterable.this.iterator();
						return
								new ObjectIterator<R>() {
									@Override
									public
									boolean hasNext() {
										return sourceIterator.hasNext();
									}

									@Override
									public @NotNull R next() {
										// mapping runs on every next() call, so traversing the
										// view twice applies it twice per element.
										return mapping.apply(sourceIterator.next());
									}
								};
					}
				};
	}

	public default
	LongIterable map(final LongUnaryOperator mapping) {
		return
				new AbstractLongIterable() {
					@Override
					public @NotNull
					LongIterator iterator() {
						final LongIterator sourceIterator = LongIterable.this.iterator();
						return
								new LongIterator() {
									@Override
									public
									boolean hasNext() {
										return sourceIterator.hasNext();
									}

									@Override
									public
									long next() {
										return mapping.applyAsLong(sourceIterator.next());
									}
								};
					}
				};
	}

	public default
	LongIterable peek(final LongConsumer task) {
		return new AbstractLongIterable() {
			@Override
			public @NotNull
			LongIterator iterator() {
				return
						new LongIterator() {
							@Override
							public
							boolean hasNext() {
								return sourceIterator.hasNext();
							}

							@Override
							public
							long next() {
								final long next = sourceIterator.next();
								// The task sees each value just before it is returned, and only
								// for elements actually pulled, so a short-circuiting traversal
								// such as anyMatch runs it only up to the match.
								task.accept(next);
								return next;
							}

							// Initialised when the anonymous iterator is constructed, so each
							// iterator() call on the peek view opens its own source iterator.
							private final LongIterator sourceIterator = LongIterable.this.iterator();
						};
			}
		};
	}

	public default
	long reduce(final LongBinaryOperator operator, final long identity) {
		LongIterator i = iterator();
		try {
			// An empty sequence returns identity. Otherwise identity is ignored and the first
			// element seeds the fold: reduce(Long::sum, 10) over (1, 2, 3) computes (1 + 2) + 3 =
			// 6.
			if (!i.hasNext()) {
				return identity;
			}
		}
		catch (final IllegalStateException e) {
			throw passThrough(e);
		}

		long next = i.next();
		while (i.hasNext()) {
			next = operator.applyAsLong(next, i.next());
		}
		return next;
	}

	private static
	IllegalStateException passThrough(final IllegalStateException e) {
		// Returns its argument untouched, so each rethrow site throws the very exception it
		// caught.
		return e;
	}
}
