/*
 * Provides a lazy, re-iterable sequence of primitive booleans built around a single abstract
 * iterator() method. The static factories wrap zero elements, one value or an array. The default
 * methods either drain a fresh iterator at once, as forEach, the match tests, count and toArray
 * do, or return a view whose iterator() wraps a fresh iterator of this source. Views do nothing
 * until iterated, and each traversal asks the source for a new iterator again.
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

public interface BooleanIterable {
    /**
     * toArray calls this twice and every view calls it each time the view is iterated, so each
     * call should hand back an iterator positioned at the first element.
     */
    @NotNull
    BooleanIterator iterator();

    static BooleanIterable of() {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                return EmptyBooleanIterator.INSTANCE;
            }
        };
    }

    static BooleanIterable of(boolean value) {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                return new SingletonBooleanIterator(value);
            }
        };
    }

    /**
     * The captured array is wrapped anew on each iterator() call, so every traversal walks the
     * same array from its start.
     */
    static BooleanIterable of(boolean... array) {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                return new ArrayBooleanIterator(array);
            }
        };
    }

    /**
     * Rejects a null consumer before any iterator is requested; elements then reach the consumer
     * in iteration order.
     */
    default void forEach(@NotNull BooleanConsumer consumer) {
        Objects.requireNonNull(consumer);

        BooleanIterator itr = iterator();
        try {
            while (itr.hasNext()) {
                consumer.accept(itr.next());
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * The source iterator is fetched only when the returned view is iterated, so a new
     * FilterBooleanIterator is built per traversal and the predicate runs during that traversal.
     */
    default BooleanIterable filter(BooleanPredicate filter) {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                return new FilterBooleanIterator(BooleanIterable.this.iterator(), filter);
            }
        };
    }

    /**
     * The reversing iterator receives the iterable itself, not an iterator, so it can request its
     * own traversal of the source each time the view is iterated.
     */
    default BooleanIterable reversed() {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                return new ReversedBooleanIterator(BooleanIterable.this);
            }
        };
    }

    /**
     * Calls next() without checking hasNext(), so on an empty iterable the outcome is whatever the
     * iterator's next() does when exhausted; firstOrDefault covers that case.
     */
    default boolean first() {
        return iterator().next();
    }

    default boolean firstOrDefault(boolean defValue) {
        try {
            BooleanIterator itr = iterator();
            return itr.hasNext() ? itr.next() : defValue;
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Short-circuits at the first element the predicate accepts; an empty iterable yields false.
     */
    default boolean anyMatch(@NotNull BooleanPredicate predicate) {
        BooleanIterator itr = iterator();

        while (itr.hasNext()) {
            boolean val = itr.next();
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

    default boolean noneMatch(@NotNull BooleanPredicate predicate) {
        BooleanIterator itr = iterator();

        while (itr.hasNext()) {
            boolean val = itr.next();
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
     * Returns false at the first rejected element; an empty iterable yields true because nothing
     * fails.
     */
    default boolean allMatch(@NotNull BooleanPredicate predicate) {
        BooleanIterator itr = iterator();

        while (itr.hasNext()) {
            boolean val = itr.next();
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
     * Walks the whole sequence once, so the cost grows with its length; the long result avoids int
     * overflow on very long sequences.
     */
    default long count() {
        long count = 0;
        BooleanIterator itr = iterator();

        while (itr.hasNext()) {
            count++;
            itr.next();
        }

        return count;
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
     * Makes two passes: count() sizes the array and a second iterator fills it, so peek tasks and
     * filter predicates run twice per element. The second pass must not yield more elements than
     * the first; if it yields fewer, the tail keeps the default false.
     */
    default boolean[] toArray() {
        final long count = count();

        try {
            // Counts of Integer.MAX_VALUE and above are refused before allocation; a count of 3
            // passes and sizes a three-slot array.
            if (count >= (long) Integer.MAX_VALUE)
                throw new IllegalStateException("can't create array from " + count + " elements");
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }

        final boolean[] array = new boolean[(int) count];

        int i = 0;
        final BooleanIterator itr = iterator();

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
     * Each traversal of the result fetches one source iterator; the mapping is applied lazily in
     * next(), once per element read, while hasNext() only delegates.
     */
    default <R> ObjectIterable<R> mapToObject(BooleanFunction<R> mapping) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                final BooleanIterator itr = BooleanIterable.this.iterator();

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

    default BooleanIterable map(BooleanUnaryOperator mapping) {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                final BooleanIterator itr = BooleanIterable.this.iterator();

                return new BooleanIterator() {
                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public boolean next() {
                        return mapping.applyAsBoolean(itr.next());
                    }
                };
            }
        };
    }

    /**
     * The task runs inside next(), after the element is read and before it is returned, so it
     * fires only for consumed elements and fires again on every traversal.
     */
    default BooleanIterable peek(BooleanConsumer task) {
        return new AbstractBooleanIterable() {
            @Override
            public @NotNull BooleanIterator iterator() {
                return new BooleanIterator() {
                    private final BooleanIterator itr = BooleanIterable.this.iterator();

                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public boolean next() {
                        boolean item = itr.next();
                        task.accept(item);
                        return item;
                    }
                };
            }
        };
    }

    /**
     * Hands back its argument unchanged, so throw rethrow(e) propagates the same
     * IllegalStateException object.
     */
    private static IllegalStateException rethrow(IllegalStateException exception) {
        return exception;
    }
}
