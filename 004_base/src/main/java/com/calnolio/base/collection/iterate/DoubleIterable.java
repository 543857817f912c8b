/*
 * Builds lazy, repeatable sequences of primitive doubles on top of DoubleIterator, with sorting
 * and numeric reductions. The of factories create sources. The views filter, sorted, reversed,
 * map, mapToObject and peek wrap this iterable and build a new iterator on each call of their own
 * iterator(), so work happens only when a terminal method pulls elements. sum, max and min all
 * route through reduce, which seeds an accumulator with the first element and folds in the rest in
 * order. When the sequence is empty, reduce returns a caller-chosen default instead. Each terminal
 * method begins its own pass through iterator().
 */
package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.iterate._internal._iterable.AbstractDoubleIterable;
import com.calnolio.base.collection.iterate._internal._iterator._double.ArrayDoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterator._double.EmptyDoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterator._double.FilterDoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterator._double.ReversedDoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterator._double.SingletonDoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterator._double.SortedDoubleIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import java.util.Objects;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleFunction;
import java.util.function.DoublePredicate;
import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface DoubleIterable {

    /**
     * Shares EmptyDoubleIterator.INSTANCE across every pass instead of creating a new iterator.
     */
    static DoubleIterable of() {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return EmptyDoubleIterator.INSTANCE;
            }
        };
    }

    /**
     * A new SingletonDoubleIterator over the captured item is made per pass, so the sequence can
     * be iterated repeatedly.
     */
    static DoubleIterable of(double item) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new SingletonDoubleIterator(item);
            }
        };
    }

    /**
     * Each pass hands the same captured items array to a new ArrayDoubleIterator.
     */
    static DoubleIterable of(double... items) {
        return new AbstractDoubleIterable() {

            @Override
            public @NotNull DoubleIterator iterator() {
                return new ArrayDoubleIterator(items);
            }
        };
    }

    /**
     * A null action is rejected before any iterator is created; otherwise each element of one pass
     * goes to action in order.
     */
    default void forEach(@NotNull DoubleConsumer action) {
        Objects.requireNonNull(action);
        DoubleIterator iterator = iterator();
        try {
            while (iterator.hasNext()) {
                action.accept(iterator.next());
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * FilterDoubleIterator receives a new source iterator plus the predicate each time the
     * filtered view is iterated.
     */
    default DoubleIterable filter(@NotNull DoublePredicate filter) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new FilterDoubleIterator(DoubleIterable.this.iterator(), filter);
            }
        };
    }

    /**
     * On every pass of the sorted view, SortedDoubleIterator is given this whole iterable rather
     * than an iterator; the order it produces is decided there.
     */
    default DoubleIterable sorted() {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new SortedDoubleIterator(DoubleIterable.this);
            }
        };
    }

    /**
     * Like sorted, this view hands the whole iterable to ReversedDoubleIterator on each pass.
     */
    default DoubleIterable reversed() {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new ReversedDoubleIterator(DoubleIterable.this);
            }
        };
    }

    /**
     * Takes next() without checking hasNext(); on an empty sequence the outcome depends on the
     * underlying iterator, so firstOrDefault is the checked alternative.
     */
    default double first() {
        return iterator().next();
    }

    /**
     * Example: of() returns indexOutOfRangeDefault, while of(2.5, 4.0) returns 2.5 and leaves 4.0
     * unread.
     */
    default double firstOrDefault(double indexOutOfRangeDefault) {
        DoubleIterator iterator = iterator();
        try {
            return iterator.hasNext() ? iterator.next() : indexOutOfRangeDefault;
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Short-circuits with true on the first passing element; false for an empty sequence.
     */
    default boolean anyMatch(@NotNull DoublePredicate predicate) {
        DoubleIterator iterator = iterator();
        while (iterator.hasNext()) {
            double item = iterator.next();
            try {
                if (predicate.test(item))
                    return true;
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
        }
        return false;
    }

    /**
     * Short-circuits with false on the first passing element; true for an empty sequence.
     */
    default boolean noneMatch(@NotNull DoublePredicate predicate) {
        DoubleIterator iterator = iterator();
        while (iterator.hasNext()) {
            double item = iterator.next();
            try {
                if (predicate.test(item))
                    return false;
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
        }
        return true;
    }

    /**
     * Short-circuits with false on the first failing element; true for an empty sequence since
     * nothing can fail.
     */
    default boolean allMatch(@NotNull DoublePredicate predicate) {
        DoubleIterator iterator = iterator();
        while (iterator.hasNext()) {
            double item = iterator.next();
            try {
                if (!predicate.test(item))
                    return false;
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
        }
        return true;
    }

    /**
     * Counts with a long over one full pass, calling next() on each element so the iterator
     * advances.
     */
    default long count() {
        long count = 0;
        DoubleIterator iterator = iterator();
        while (iterator.hasNext()) {
            count++;
            iterator.next();
        }
        return count;
    }

    /**
     * Uses 0 as the empty default, so an empty sequence and one whose elements add to 0 give the
     * same result.
     */
    default double sum() {
        return sum(0);
    }

    /**
     * Adds left to right with Double::sum; example: 1.5, 2.0, 3.0 gives 1.5, then 3.5, then 6.5.
     */
    default double sum(double ifEmptyDefault) {
        return reduce(Double::sum, ifEmptyDefault);
    }

    /**
     * Returns 0 for an empty sequence; call max(double) with another default when 0 could be a
     * real result.
     */
    default double max() {
        return max(0);
    }

    /**
     * Folds with Double::max, which follows Math.max: a NaN element makes the result NaN, and -0.0
     * ranks below 0.0. Example: -3.0, -1.0 gives -1.0.
     */
    default double max(double ifEmptyDefault) {
        return reduce(Double::max, ifEmptyDefault);
    }

    /**
     * Returns 0 for an empty sequence; min(double) lets the caller choose another default.
     */
    default double min() {
        return min(0);
    }

    /**
     * Folds with Double::min; example: 4.0, -2.0, 1.0 gives 4.0, then -2.0, and stays at -2.0.
     */
    default double min(double ifEmptyDefault) {
        return reduce(Double::min, ifEmptyDefault);
    }

    /**
     * True when a fresh iterator reports no first element.
     */
    default boolean isEmpty() {
        try {
            return !isPresent();
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Opens a new iterator and calls only hasNext(), taking no element with next().
     */
    default boolean isPresent() {
        return iterator().hasNext();
    }

    @NotNull DoubleIterator iterator();

    /**
     * Makes two passes: count() sizes the array and a second iterator fills it, so both passes
     * must produce the same number of elements. Example: three elements give a double[3] filled at
     * indexes 0, 1, 2.
     */
    default double[] toArray() {
        long count = count();
        try {
            // Counts of Integer.MAX_VALUE and above are refused because the array length is an
            // int.
            if (count >= Integer.MAX_VALUE)
                throw new IllegalStateException("can't create array from " + count + " elements");
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        double[] array = new double[(int) count];
        int i = 0;
        DoubleIterator iterator = iterator();
        try {
            while (iterator.hasNext()) {
                array[i++] = iterator.next();
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        return array;
    }

    /**
     * Lazy: mapping runs on each next() of the returned iterator, and every iterator() call opens
     * its own source iterator so separate passes keep separate positions.
     */
    default <R> ObjectIterable<R> mapToObject(DoubleFunction<R> mapping) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                DoubleIterator sourceIterator = DoubleIterable.this.iterator();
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
     * Same lazy shape as mapToObject but stays in doubles through applyAsDouble.
     */
    default DoubleIterable map(DoubleUnaryOperator mapping) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                DoubleIterator sourceIterator = DoubleIterable.this.iterator();
                return new DoubleIterator() {
                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public double next() {
                        return mapping.applyAsDouble(sourceIterator.next());
                    }
                };
            }
        };
    }

    /**
     * task sees each element only as a consumer pulls it with next(), and again on every new pass;
     * hasNext() alone never triggers it.
     */
    default DoubleIterable peek(DoubleConsumer task) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new DoubleIterator() {
                    private final DoubleIterator sourceIterator = DoubleIterable.this.iterator();

                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public double next() {
                        double item = sourceIterator.next();
                        task.accept(item);
                        return item;
                    }
                };
            }
        };
    }

    /**
     * The first element seeds the accumulator, and operator(acc, next) folds in each later element
     * left to right, so operator is never called for a one-element sequence. Example with
     * Double::max over 2.0, 7.0, 5.0: acc is 2.0, then 7.0, then stays 7.0.
     */
    default double reduce(DoubleBinaryOperator operator, double ifEmptyDefault) {
        DoubleIterator it = iterator();
        try {
            // An empty sequence returns ifEmptyDefault without ever calling operator or next().
            if (!it.hasNext())
                return ifEmptyDefault;
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        double sum = it.next();
        while (it.hasNext()) {
            double next = it.next();
            sum = operator.applyAsDouble(sum, next);
        }
        return sum;
    }

    // Hands the exception back unchanged so callers can throw it.
    private static IllegalStateException rethrow(IllegalStateException e) {
        return e;
    }
}
