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
 * A supplier of a {@link LongIterator}.
 */
public interface LongIterable {

    /**
     * Return a basic LongIterable over no elements.
     */
    static LongIterable of() {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return EmptyLongIterator.INSTANCE;
            }
        };
    }

    /**
     * Return a basic LongIterable over a single element.
     */
    static LongIterable of(long value) {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return new SingletonLongIterator(value);
            }
        };
    }

    /**
     * Return a basic LongIterable over elements of a primitive array.
     */
    static LongIterable of(long... array) {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return new ArrayLongIterator(array);
            }
        };
    }

    /**
     * Perform an action on all remaining values.
     */
    default void forEach(@NotNull LongConsumer consumer) {
        Objects.requireNonNull(consumer);
        LongIterator iterator = iterator();
        while (iterator.hasNext()) {
            consumer.accept(iterator.next());
        }
    }

    /**
     * Filter these values by a predicate. This creates a modified view of the remaining values - the original values will not be
     * consumed.
     *
     * @param filter The predicate used to filter values.
     * @return The filtered remaining values.
     */
    default LongIterable filter(@NotNull LongPredicate filter) {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return new FilterLongIterator(LongIterable.this.iterator(), filter);
            }
        };
    }

    /**
     * Return a new iterable over remaining elements in ascending order.
     */
    default LongIterable sorted() {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return new SortedLongIterator(LongIterable.this);
            }
        };
    }

    /**
     * Return a new iterable over remaining elements in reverse order.
     */
    default LongIterable reversed() {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return new ReversedLongIterator(LongIterable.this);
            }
        };
    }

    /**
     * Return the first of the remaining values.
     */
    default long first() {
        return iterator().next();
    }

    /**
     * Return the first of the remaining values. If there are no remaining values the default value is returned.
     *
     * @param defaultValue The value to return if there are no remaining values.
     */
    default long firstOrDefault(long defaultValue) {
        LongIterator iterator = iterator();
        return iterator.hasNext() ? iterator.next() : defaultValue;
    }

    /**
     * Calculate if any of the remaining values match a predicate.
     *
     * @param predicate The predicate used to test values.
     * @return True if the predicate matches any value, false otherwise.
     */
    default boolean anyMatch(@NotNull LongPredicate predicate) {
        LongIterator iterator = iterator();
        while (iterator.hasNext()) {
            long value = iterator.next();
            if (predicate.test(value)) return true;
        }
        return false;
    }

    /**
     * Calculate if none of the remaining values match a predicate.
     *
     * @param predicate The predicate used to test values.
     * @return True if the predicate matches no value, false otherwise.
     */
    default boolean noneMatch(@NotNull LongPredicate predicate) {
        LongIterator iterator = iterator();
        while (iterator.hasNext()) {
            long value = iterator.next();
            if (predicate.test(value)) return false;
        }
        return true;
    }

    /**
     * Calculate if all of the remaining values match a predicate.
     *
     * @param predicate The predicate used to test values.
     * @return True if the predicate matches all of the remaining values, false otherwise.
     */
    default boolean allMatch(@NotNull LongPredicate predicate) {
        LongIterator iterator = iterator();
        while (iterator.hasNext()) {
            long value = iterator.next();
            if (!predicate.test(value)) return false;
        }
        return true;
    }

    /**
     * Calculate the number of values by iterating over all of them.
     */
    default long count() {
        long count = 0L;
        LongIterator iterator = iterator();
        while (iterator.hasNext()) {
            count += 1L;
            iterator.next();
        }
        return count;
    }

    /**
     * Return the sum of all the remaining values. If there are no values, return 0.
     */
    default long sum() {
        return sum(0L);
    }

    /**
     * Return the sum of all the remaining values. If there are no values, return the default value.
     *
     * @param defaultValue The value to return if there are no values.
     */
    default long sum(long defaultValue) {
        return reduce(Long::sum, defaultValue);
    }

    /**
     * Return the largest of the remaining values. If there are no values, return 0.
     */
    default long max() {
        return max(0L);
    }

    /**
     * Return the largest of the remaining values. If there are no values, return the default value.
     *
     * @param defaultValue The value to return if there are no values.
     */
    default long max(long defaultValue) {
        return reduce(Long::max, defaultValue);
    }

    /**
     * Return the smallest of the remaining values. If there are no values, return 0.
     */
    default long min() {
        return min(0L);
    }

    /**
     * Return the smallest of the remaining values. If there are no values, return the default value.
     *
     * @param defaultValue The value to return if there are no values.
     */
    default long min(long defaultValue) {
        return reduce(Long::min, defaultValue);
    }

    /**
     * Calculate whether there are no remaining values.
     */
    default boolean isEmpty() {
        return !isPresent();
    }

    /**
     * Calculate whether there are any remaining values.
     */
    default boolean isPresent() {
        return iterator().hasNext();
    }

    /**
     * Return an iterator over this iterable.
     */
    @NotNull
    LongIterator iterator();

    /**
     * Convert this iterable to an array.
     */
    default long[] toArray() {
        long count = count();
        if (count >= Integer.MAX_VALUE) {
            throw new IllegalStateException("can't create array from " + count + " elements");
        }

        long[] array = new long[(int) count];

        int i = 0;
        LongIterator iterator = iterator();
        while (iterator.hasNext()) {
            array[i++] = iterator.next();
        }

        return array;
    }

    /**
     * Map these values to a {@link ObjectIterable} using a function. This creates a modified view of the remaining values - the
     * original values will not be consumed.
     *
     * @param mapping The function used for mapping.
     */
    default <R> ObjectIterable<R> mapToObject(LongFunction<R> mapping) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                LongIterator sourceIterator = LongIterable.this.iterator();
                return new ObjectIterator<R>() {
                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public @NotNull R next() {
                        return mapping.apply(sourceIterator.next());
                    }
                };
            }
        };
    }

    /**
     * Map these values to a long using a function. This creates a modified view of the remaining values - the original values will
     * not be consumed.
     *
     * @param mapping The function used for mapping.
     */
    default LongIterable map(LongUnaryOperator mapping) {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                LongIterator sourceIterator = LongIterable.this.iterator();
                return new LongIterator() {
                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public long next() {
                        return mapping.applyAsLong(sourceIterator.next());
                    }
                };
            }
        };
    }

    /**
     * Return a new iterable that will perform an action on each value as it is returned. This creates a modified view of the
     * remaining values - the original values will not be consumed.
     *
     * @param task The action to perform on each value.
     */
    default LongIterable peek(LongConsumer task) {
        return new AbstractLongIterable() {
            @Override
            public @NotNull LongIterator iterator() {
                return new LongIterator() {
                    private final LongIterator sourceIterator = LongIterable.this.iterator();

                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public long next() {
                        long next = sourceIterator.next();
                        task.accept(next);
                        return next;
                    }
                };
            }
        };
    }

    /**
     * Reduce the remaining values using a reducer - similar to folding. If there are no values then return the empty value.
     *
     * @param reducer The reducer that combines two values.
     * @param empty   The value to return if there are no values.
     * @return The result of the reduction, or the empty value if there were no values.
     */
    default long reduce(LongBinaryOperator reducer, long empty) {
        LongIterator iterator = iterator();
        if (!iterator.hasNext()) return empty;
        long persistent = iterator.next();
        while (iterator.hasNext()) {
            persistent = reducer.applyAsLong(persistent, iterator.next());
        }
        return persistent;
    }

}
