/*
 * Models a lazy, re-iterable sequence of primitive doubles over one abstract iterator() method.
 * Factories build empty, single-value or array sources. Views such as filter, map, peek, sorted
 * and reversed defer work until iterated, then wrap a fresh source iterator or the iterable
 * itself. Terminal methods drain new iterators; sum, max and min all go through reduce, which
 * seeds its accumulator from the first element and falls back to an identity only when the
 * sequence is empty.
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
     * Each traversal of a view, and each pass of toArray, calls this anew, so it should return an
     * iterator positioned at the first element every time.
     */
    @NotNull
    DoubleIterator iterator();

    static DoubleIterable of() {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return EmptyDoubleIterator.INSTANCE;
            }
        };
    }

    static DoubleIterable of(double value) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new SingletonDoubleIterator(value);
            }
        };
    }

    /**
     * The same captured array is wrapped on every iterator() call, so each traversal restarts at
     * its first element.
     */
    static DoubleIterable of(double... array) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new ArrayDoubleIterator(array);
            }
        };
    }

    /**
     * A null consumer fails immediately, before any element is read.
     */
    default void forEach(@NotNull DoubleConsumer consumer) {
        Objects.requireNonNull(consumer);

        DoubleIterator itr = iterator();
        try {
            while (itr.hasNext()) {
                consumer.accept(itr.next());
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Each traversal builds its own FilterDoubleIterator over a newly fetched source iterator.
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
     * The sorting iterator receives the iterable, not an iterator, so it is built and can read the
     * source again on each traversal of this view.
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
     * As with sorted, the reversing iterator gets the iterable and builds its own traversal each
     * time.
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
     * Reads next() without a hasNext() check, so an empty source behaves as the iterator's
     * exhausted next() does.
     */
    default double first() {
        return iterator().next();
    }

    default double firstOrDefault(double defValue) {
        try {
            DoubleIterator itr = iterator();
            return itr.hasNext() ? itr.next() : defValue;
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Stops at the first accepted value; empty gives false.
     */
    default boolean anyMatch(@NotNull DoublePredicate predicate) {
        DoubleIterator itr = iterator();

        while (itr.hasNext()) {
            double val = itr.next();
            try {
                if (predicate.test(val)) {
                    return true;
                }
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
        }
        return false;
    }

    default boolean noneMatch(@NotNull DoublePredicate predicate) {
        DoubleIterator itr = iterator();

        while (itr.hasNext()) {
            double val = itr.next();
            try {
                if (predicate.test(val)) {
                    return false;
                }
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
        }
        return true;
    }

    /**
     * Stops at the first rejected value; empty gives true.
     */
    default boolean allMatch(@NotNull DoublePredicate predicate) {
        DoubleIterator itr = iterator();

        while (itr.hasNext()) {
            double val = itr.next();
            try {
                if (!predicate.test(val)) {
                    return false;
                }
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
        }
        return true;
    }

    /**
     * Drains a whole traversal to count it, so the cost grows with the number of elements.
     */
    default long count() {
        long count = 0;
        DoubleIterator itr = iterator();

        while (itr.hasNext()) {
            count++;
            itr.next();
        }

        return count;
    }

    /**
     * Returns 0.0 only for an empty sequence; otherwise it returns the plain total of the
     * elements.
     */
    default double sum() {
        return sum(0.0D);
    }

    /**
     * The identity is not added to a non-empty sum: of(1.0, 2.0).sum(5.0) gives 3.0, while
     * of().sum(5.0) gives 5.0.
     */
    default double sum(double identity) {
        return reduce(Double::sum, identity);
    }

    default double max() {
        return max(0.0D);
    }

    /**
     * Example: of(-3.0, -1.0).max() gives -1.0, not the 0.0 default; only of().max() returns 0.0.
     * Double::max gives NaN if any element is NaN.
     */
    default double max(double identity) {
        return reduce(Double::max, identity);
    }

    default double min() {
        return min(0.0D);
    }

    /**
     * The identity never takes part when elements exist, so of(4.0).min(-10.0) gives 4.0.
     */
    default double min(double identity) {
        return reduce(Double::min, identity);
    }

    default boolean isEmpty() {
        try {
            return !isPresent();
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    default boolean isPresent() {
        return iterator().hasNext();
    }

    /**
     * Two passes: count() sizes the array and a second iterator fills it, so peek and filter side
     * effects repeat. The second pass must not produce more elements than the first; unfilled
     * slots stay 0.0.
     */
    default double[] toArray() {
        final long count = count();

        try {
            // Rejecting Integer.MAX_VALUE and above keeps the later (int) cast exact.
            if (count >= (long) Integer.MAX_VALUE)
                throw new IllegalStateException("can't create array from " + count + " elements");
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }

        final double[] array = new double[(int) count];

        int i = 0;
        final DoubleIterator itr = iterator();

        try {
            while (itr.hasNext()) {
                array[i++] = itr.next();
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }

        return array;
    }

    /**
     * The mapping runs once per next() call on the element just read, with one source iterator
     * captured per traversal.
     */
    default <R> ObjectIterable<R> mapToObject(DoubleFunction<R> mapping) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                final DoubleIterator itr = DoubleIterable.this.iterator();

                return new ObjectIterator<R>() {
                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public @NotNull R next() {
                        return mapping.apply(itr.next());
                    }
                };
            }
        };
    }

    default DoubleIterable map(DoubleUnaryOperator mapping) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                final DoubleIterator itr = DoubleIterable.this.iterator();

                return new DoubleIterator() {
                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public double next() {
                        return mapping.applyAsDouble(itr.next());
                    }
                };
            }
        };
    }

    /**
     * The task runs in next() only, just before the element is returned, and runs again on every
     * new traversal.
     */
    default DoubleIterable peek(DoubleConsumer task) {
        return new AbstractDoubleIterable() {
            @Override
            public @NotNull DoubleIterator iterator() {
                return new DoubleIterator() {
                    private final DoubleIterator itr = DoubleIterable.this.iterator();

                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public double next() {
                        double item = itr.next();
                        task.accept(item);
                        return item;
                    }
                };
            }
        };
    }

    /**
     * Folds from left to right: acc starts as the first element, and each following element is
     * combined as operator(acc, element). With Double::sum over 1.0, 2.0 and 3.0, acc goes 1.0,
     * 3.0, 6.0.
     */
    default double reduce(DoubleBinaryOperator operator, double identity) {
        DoubleIterator itr = iterator();

        try {
            // An empty sequence is the only case that returns the identity.
            if (!itr.hasNext()) {
                return identity;
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }

        double acc = itr.next();

        while (itr.hasNext()) {
            acc = operator.applyAsDouble(acc, itr.next());
        }
        return acc;
    }

    /**
     * Returns its argument as is, so throw rethrow(e) rethrows the caught exception itself.
     */
    private static IllegalStateException rethrow(IllegalStateException exception) {
        return exception;
    }
}
