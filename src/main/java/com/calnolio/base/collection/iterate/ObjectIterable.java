package com.calnolio.base.collection.iterate;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate._internal._iterable.AbstractIntIterable;
import com.calnolio.base.collection.iterate._internal._iterable.FollowedByElementObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.FollowedByObjectIterableObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.HeadedByElementObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterator._object.DistinctObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.EmptyObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.FilterObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.FlatMapObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.LimitObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.MapObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.MapOrSkipObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.MapWithIndexObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.ReversedObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.SingletonObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.SkipObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.SortedObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.sugar.function.ConsumerWithIndex;
import com.calnolio.base.sugar.function.FunctionWithIndex;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Iterable over non-null objects. Intermediate operations are lazy views,
 * named as in Java's Stream; terminal operations consume a fresh
 * {@linkplain #iterator() iterator}.
 */
public interface ObjectIterable<E> extends Iterable<E> {

    /** @return an empty iterable */
    static <E> @NotNull ObjectIterable<E> of() {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() { return EmptyObjectIterator.get(); }

            @Override
            public int size() { return 0; }
        };
    }

    /** @return an iterable for the given element */
    static <E> @NotNull ObjectIterable<E> of(@NotNull E element) {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() { return new SingletonObjectIterator<>(element); }

            @Override
            public int size() { return 1; }
        };
    }

    /** @return an iterable for the given elements */
    @SafeVarargs
    static <E> @NotNull ObjectIterable<E> of(@NotNull E @NotNull ... elements) {
        return JdkCollectionBridge.asYdkObjectIterable(Arrays.asList(elements));
    }

    /** @return an iterable for the elements of the given Java iterable */
    static <E> @NotNull ObjectIterable<E> of(@NotNull Iterable<? extends E> iterable) {
        return JdkCollectionBridge.asYdkObjectIterable(iterable);
    }

    @Override
    @NotNull
    ObjectIterator<E> iterator();

    /** @return number of elements, or -1 if unknown without iterating */
    default int size() { return -1; }

    /** @return {@code true} if {@linkplain #size()} is known */
    default boolean isSized() { return size() >= 0; }

    /** @return {@code true} if this has no elements */
    default boolean isEmpty() { return !isPresent(); }

    /** @return {@code true} if this has elements */
    default boolean isPresent() { return iterator().hasNext(); }

    /**
     * @return the first element
     * @throws java.util.NoSuchElementException if empty
     */
    default @NotNull E first() { return iterator().next(); }

    /** @return a view mapping every element with {@code mapper} */
    default <R> @NotNull ObjectIterable<R> map(@NotNull Function<@NotNull ? super E, @NotNull ? extends R> mapper) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                return new MapObjectIterator<E, R>(ObjectIterable.this.iterator(), mapper::apply);
            }

            @Override
            public int size() { return ObjectIterable.this.size(); }
        };
    }

    /** @return a view mapping every element and its index with {@code mapper} */
    default <R> @NotNull ObjectIterable<R> mapWithIndex(@NotNull FunctionWithIndex<@NotNull ? super E, @NotNull R> mapper) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                return new MapWithIndexObjectIterator<>(ObjectIterable.this.iterator(), mapper);
            }

            @Override
            public int size() { return ObjectIterable.this.size(); }
        };
    }

    /** @return a view of the elements mapped with {@code mapper}, skipping those it maps to {@code null} */
    default <R> @NotNull ObjectIterable<R> mapOrSkip(@NotNull Function<@NotNull ? super E, @Nullable R> mapper) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                return new MapOrSkipObjectIterator<>(ObjectIterable.this.iterator(), mapper);
            }
        };
    }

    /** @return a view over the elements of the iterables {@code mapper} returns */
    default <R> @NotNull ObjectIterable<R> flatMap(
            @NotNull Function<@NotNull ? super E, @NotNull ? extends ObjectIterable<@NotNull ? extends R>> mapper) {
        return new AbstractObjectIterable<R>() {
            @Override
            public @NotNull ObjectIterator<R> iterator() {
                return new FlatMapObjectIterator<>(ObjectIterable.this.iterator(), mapper);
            }
        };
    }

    /** @return a view of the elements matching {@code predicate} */
    default @NotNull ObjectIterable<E> filter(@NotNull Predicate<@NotNull ? super E> predicate) {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() {
                return new FilterObjectIterator<>(ObjectIterable.this.iterator(), predicate);
            }
        };
    }

    /** @return a view of this without repeated (equal) elements */
    default @NotNull ObjectIterable<E> distinct() {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() {
                return new DistinctObjectIterator<>(ObjectIterable.this.iterator());
            }
        };
    }

    /** @return a view of this in reverse order */
    default @NotNull ObjectIterable<E> reversed() {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() {
                return new ReversedObjectIterator<>(ObjectIterable.this.iterator());
            }

            @Override
            public int size() { return ObjectIterable.this.size(); }
        };
    }

    /** @return a view of this in the order of {@code comparator} */
    default @NotNull ObjectIterable<E> sorted(@NotNull Comparator<@NotNull ? super E> comparator) {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() {
                return new SortedObjectIterator<>(comparator, ObjectIterable.this.iterator());
            }

            @Override
            public int size() { return ObjectIterable.this.size(); }
        };
    }

    /** @return a view of at most the first {@code limit} elements */
    default @NotNull ObjectIterable<E> limit(long limit) {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() {
                return new LimitObjectIterator<>(ObjectIterable.this.iterator(), limit);
            }
        };
    }

    /** @return a view of the elements after the first {@code count} */
    default @NotNull ObjectIterable<E> skip(long count) {
        return new AbstractObjectIterable<E>() {
            @Override
            public @NotNull ObjectIterator<E> iterator() {
                return new SkipObjectIterator<>(ObjectIterable.this.iterator(), count);
            }
        };
    }

    /** @return a view of {@code head} followed by the elements of this */
    default @NotNull ObjectIterable<E> headedBy(@NotNull E head) {
        return new HeadedByElementObjectIterable<>(head, this);
    }

    /** @return a view of the elements of this followed by {@code tail} */
    default @NotNull ObjectIterable<E> followedBy(@NotNull E tail) {
        return new FollowedByElementObjectIterable<>(this, tail);
    }

    /** @return a view of the elements of this followed by those of {@code tail} */
    default @NotNull ObjectIterable<E> followedBy(@NotNull ObjectIterable<E> tail) {
        return new FollowedByObjectIterableObjectIterable<>(this, tail);
    }

    /** @return an {@link IntIterable} of the elements mapped with {@code mapper} */
    default @NotNull IntIterable mapToInt(@NotNull ToIntFunction<@NotNull ? super E> mapper) {
        return new AbstractIntIterable() {
            @Override
            public @NotNull IntIterator iterator() {
                final ObjectIterator<E> source = ObjectIterable.this.iterator();
                return new IntIterator() {
                    @Override
                    public boolean hasNext() { return source.hasNext(); }

                    @Override
                    public int next() { return mapper.applyAsInt(source.next()); }
                };
            }
        };
    }

    /** @return {@code true} if any element matches {@code predicate}; may not scan all elements */
    default boolean anyMatch(@NotNull Predicate<@NotNull ? super E> predicate) {
        for (E e : this) {
            if (predicate.test(e)) return true;
        }
        return false;
    }

    /** Calls {@code action} with every element and its index. */
    default void forEachWithIndex(@NotNull ConsumerWithIndex<@NotNull ? super E> action) {
        int index = 0;
        for (E e : this) action.accept(index++, e);
    }

    /** @return the elements collected with {@code collector} */
    default <R, A> R collect(@NotNull Collector<? super E, A, R> collector) {
        A container = collector.supplier().get();
        for (E e : this) collector.accumulator().accept(container, e);
        return collector.finisher().apply(container);
    }

    /** @return the elements as a new array of {@code elementType} */
    @SuppressWarnings("unchecked")
    default @NotNull E @NotNull [] toArray(@NotNull Class<E> elementType) {
        ArrayList<E> list = new ArrayList<>();
        forEach(list::add);
        return list.toArray((E[]) Array.newInstance(elementType, list.size()));
    }

    /** @return {@code prefix}, the elements separated by {@code separator}, and {@code suffix} */
    default @NotNull String toString(@NotNull String prefix, @NotNull String separator, @NotNull String suffix) {
        StringBuilder buff = new StringBuilder(prefix);
        boolean first = true;
        for (E e : this) {
            if (!first) buff.append(separator);
            else first = false;
            buff.append(e);
        }
        return buff.append(suffix).toString();
    }

    /** @return the elements separated by {@code separator} */
    default @NotNull String toString(@NotNull String separator) { return toString("", separator, ""); }
}
