/*
 * Offers the byte counterpart of a lazily evaluated, re-iterable primitive sequence.
 * Implementations supply iterator(). The of factories build fixed sources, and the default methods
 * either consume a newly requested iterator immediately or wrap this iterable in a view. The view
 * defers all work until its own iterator() is called, which requests a new source iterator each
 * time. Because terminal operations such as toArray traverse more than once, sources must tolerate
 * repeated iteration.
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
     * Any view built on this iterable invokes this per traversal, so returning an iterator that
     * starts from the first element each time keeps repeated traversals consistent.
     */
    @NotNull
    ByteIterator iterator();

    /**
     * Every traversal shares the single EmptyByteIterator.INSTANCE instead of allocating.
     */
    static ByteIterable of() {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return EmptyByteIterator.INSTANCE;
            }
        };
    }

    static ByteIterable of(byte value) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new SingletonByteIterator(value);
            }
        };
    }

    /**
     * Each iterator() call wraps the same captured array, so iterating twice walks it twice from
     * index zero.
     */
    static ByteIterable of(byte... array) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new ArrayByteIterator(array);
            }
        };
    }

    /**
     * A null consumer is refused up front, before the source is touched.
     */
    default void forEach(@NotNull ByteConsumer consumer) {
        Objects.requireNonNull(consumer);

        ByteIterator itr = iterator();
        try {
            while (itr.hasNext()) {
                consumer.accept(itr.next());
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Building the view does no iteration; each traversal wraps a newly fetched source iterator in
     * its own FilterByteIterator.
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
     * Passing the iterable rather than an iterator lets the reversing iterator traverse the source
     * itself whenever the view is iterated.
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
     * There is no hasNext() check, so for an empty source the behaviour is that of the iterator's
     * exhausted next().
     */
    default byte first() {
        return iterator().next();
    }

    /**
     * For of() this returns defValue; for of((byte) 7, (byte) 9) it reads one element and returns
     * 7.
     */
    default byte firstOrDefault(byte defValue) {
        try {
            ByteIterator itr = iterator();
            return itr.hasNext() ? itr.next() : defValue;
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Stops reading at the first matching byte; an empty source gives false.
     */
    default boolean anyMatch(@NotNull BytePredicate predicate) {
        ByteIterator itr = iterator();

        while (itr.hasNext()) {
            byte val = itr.next();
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

    /**
     * Ends with false at the first matching byte; an empty source gives true.
     */
    default boolean noneMatch(@NotNull BytePredicate predicate) {
        ByteIterator itr = iterator();

        while (itr.hasNext()) {
            byte val = itr.next();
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
     * Ends with false at the first failing byte; an empty source gives true.
     */
    default boolean allMatch(@NotNull BytePredicate predicate) {
        ByteIterator itr = iterator();

        while (itr.hasNext()) {
            byte val = itr.next();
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
     * Consumes every element just to count it; the result is a long, so it cannot wrap at int
     * range.
     */
    default long count() {
        long count = 0;
        ByteIterator itr = iterator();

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
     * Traverses twice, once through count() for the size and once to fill, so side effects in peek
     * or filter happen twice per element. If the second traversal produces fewer bytes, the
     * remaining slots stay 0; it must not produce more.
     */
    default byte[] toArray() {
        final long count = count();

        try {
            // Sizes from Integer.MAX_VALUE upward are refused, leaving (int) count as an exact
            // cast below.
            if (count >= (long) Integer.MAX_VALUE)
                throw new IllegalStateException("can't create array from " + count + " elements");
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }

        final byte[] array = new byte[(int) count];

        int i = 0;
        final ByteIterator itr = iterator();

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
     * One source iterator is captured per traversal of the result, and each next() maps exactly
     * the byte it reads.
     */
    default <R> ObjectIterable<R> mapToObject(ByteFunction<R> mapping) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                final ByteIterator itr = ByteIterable.this.iterator();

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

    default ByteIterable map(ByteUnaryOperator mapping) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                final ByteIterator itr = ByteIterable.this.iterator();

                return new ByteIterator() {
                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public byte next() {
                        return mapping.applyAsByte(itr.next());
                    }
                };
            }
        };
    }

    /**
     * The wrapped iterator is created when the anonymous iterator is constructed, once per
     * traversal; the task sees each byte as next() returns it and does not run in hasNext().
     */
    default ByteIterable peek(ByteConsumer task) {
        return new AbstractByteIterable() {
            @Override
            public @NotNull ByteIterator iterator() {
                return new ByteIterator() {
                    private final ByteIterator itr = ByteIterable.this.iterator();

                    @Override
                    public boolean hasNext() {
                        return itr.hasNext();
                    }

                    @Override
                    public byte next() {
                        byte item = itr.next();
                        task.accept(item);
                        return item;
                    }
                };
            }
        };
    }

    /**
     * The exception comes back untouched, so the throw at each call site rethrows the caught
     * instance.
     */
    private static IllegalStateException rethrow(IllegalStateException exception) {
        return exception;
    }
}
