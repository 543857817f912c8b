/*
 * Builds lazy, repeatable sequences of primitive bytes on top of ByteIterator. The of factories
 * create sources, and the views filter, reversed, map, mapToObject and peek wrap this iterable,
 * building a new iterator over it on every call of their own iterator(). Nothing runs until a
 * terminal method such as forEach, count, a match test or toArray pulls elements. Each terminal
 * method starts its own pass through iterator(), so a sequence can be walked many times. An
 * IllegalStateException raised in a guarded block passes through rethrow and is thrown unchanged.
 */
package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.iterate._internal._iterable.AbstractByteIterable;
import com.calnolio.base.collection.iterate._internal._iterator._byte.ArrayByteIterator;
import com.calnolio.base.collection.iterate._internal._iterator._byte.EmptyByteIterator;
import com.calnolio.base.collection.iterate._internal._iterator._byte.FilterByteIterator;
import com.calnolio.base.collection.iterate._internal._iterator._byte.ReversedByteIterator;
import com.calnolio.base.collection.iterate._internal._iterator._byte.SingletonByteIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.sugar.function.ByteConsumer;
import com.calnolio.base.sugar.function.ByteFunction;
import com.calnolio.base.sugar.function.BytePredicate;
import com.calnolio.base.sugar.function.ByteUnaryOperator;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public interface ByteIterable {

    /**
     * Every call of iterator() returns the shared EmptyByteIterator.INSTANCE, so no iterator is
     * created per pass.
     */
    static ByteIterable of() {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return EmptyByteIterator.INSTANCE;
            }
        };
    }

    /**
     * Each pass gets a new SingletonByteIterator over the captured item, so the one-element
     * sequence can be iterated repeatedly.
     */
    static ByteIterable of(byte item) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new SingletonByteIterator(item);
            }
        };
    }

    /**
     * Every iterator() call hands the same captured items array to a new ArrayByteIterator.
     */
    static ByteIterable of(byte... items) {
        return new AbstractByteIterable() {

            @Override
            public @NotNull ByteIterator iterator() {
                return new ArrayByteIterator(items);
            }
        };
    }

    /**
     * A null action is rejected before any iterator is created; otherwise each element of one
     * fresh pass goes to action in order.
     */
    default void forEach(@NotNull ByteConsumer action) {
        Objects.requireNonNull(action);
        ByteIterator iterator = iterator();
        try {
            while (iterator.hasNext()) {
                action.accept(iterator.next());
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * The predicate is not checked here; it goes to FilterByteIterator together with a new source
     * iterator each time the filtered view is iterated.
     */
    default ByteIterable filter(BytePredicate filter) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new FilterByteIterator(ByteIterable.this.iterator(), filter);
            }
        };
    }

    /**
     * Unlike filter, this view passes the whole iterable, not an iterator, to ReversedByteIterator
     * on each pass.
     */
    default ByteIterable reversed() {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new ReversedByteIterator(ByteIterable.this);
            }
        };
    }

    /**
     * Calls next() without asking hasNext() first, so what happens on an empty sequence is up to
     * the underlying iterator; firstOrDefault is the checked form.
     */
    default byte first() {
        return iterator().next();
    }

    /**
     * Example: on of() this returns indexOutOfRangeDefault; on of((byte) 7, (byte) 9) it returns 7
     * and leaves 9 unread.
     */
    default byte firstOrDefault(byte indexOutOfRangeDefault) {
        ByteIterator iterator = iterator();
        try {
            return iterator.hasNext() ? iterator.next() : indexOutOfRangeDefault;
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Stops at the first element that passes, so later elements are never pulled; on an empty
     * sequence the loop never runs and the result is false.
     */
    default boolean anyMatch(@NotNull BytePredicate predicate) {
        ByteIterator iterator = iterator();
        while (iterator.hasNext()) {
            byte item = iterator.next();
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
     * Returns false at the first passing element and true for an empty sequence.
     */
    default boolean noneMatch(@NotNull BytePredicate predicate) {
        ByteIterator iterator = iterator();
        while (iterator.hasNext()) {
            byte item = iterator.next();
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
     * Returns false at the first failing element; an empty sequence yields true because no element
     * can fail.
     */
    default boolean allMatch(@NotNull BytePredicate predicate) {
        ByteIterator iterator = iterator();
        while (iterator.hasNext()) {
            byte item = iterator.next();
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
     * Walks a full pass only to count, calling next() so the iterator advances; the long counter
     * allows counts beyond the int range.
     */
    default long count() {
        long count = 0;
        ByteIterator iterator = iterator();
        while (iterator.hasNext()) {
            count++;
            iterator.next();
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

    /**
     * Opens a new iterator and calls only hasNext(), taking no element with next().
     */
    default boolean isPresent() {
        return iterator().hasNext();
    }

    @NotNull ByteIterator iterator();

    /**
     * Needs two full passes: count() sizes the array, then a second iterator fills it, so the
     * second pass must yield as many elements as the first. Example: three elements give a byte[3]
     * filled at i = 0, 1, 2.
     */
    default byte[] toArray() {
        long count = count();
        try {
            // Counts of Integer.MAX_VALUE or more are refused because the array length is an int.
            if (count >= Integer.MAX_VALUE)
                throw new IllegalStateException("can't create array from " + count + " elements");
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        byte[] array = new byte[(int) count];
        int i = 0;
        ByteIterator iterator = iterator();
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
     * The result is lazy: mapping runs once per next() call, and each iterator() call opens its
     * own source iterator so separate passes keep separate positions.
     */
    default <R> ObjectIterable<R> mapToObject(ByteFunction<R> mapping) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                ByteIterator sourceIterator = ByteIterable.this.iterator();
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
     * Same lazy shape as mapToObject but stays in bytes: hasNext() defers to the source and next()
     * applies mapping to the source element.
     */
    default ByteIterable map(ByteUnaryOperator mapping) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                ByteIterator sourceIterator = ByteIterable.this.iterator();
                return new ByteIterator() {
                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public byte next() {
                        return mapping.applyAsByte(sourceIterator.next());
                    }
                };
            }
        };
    }

    /**
     * task runs only when a consumer calls next(), once per element pulled and again on every
     * later pass; hasNext() alone never triggers it.
     */
    default ByteIterable peek(ByteConsumer task) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new ByteIterator() {
                    private final ByteIterator sourceIterator = ByteIterable.this.iterator();

                    @Override
                    public boolean hasNext() {
                        return sourceIterator.hasNext();
                    }

                    @Override
                    public byte next() {
                        byte item = sourceIterator.next();
                        task.accept(item);
                        return item;
                    }
                };
            }
        };
    }

    // Hands the exception back unchanged so callers can throw it.
    private static IllegalStateException rethrow(IllegalStateException e) {
        return e;
    }
}
