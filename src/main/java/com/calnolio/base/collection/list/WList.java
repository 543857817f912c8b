/*
 * Writable observable object list that combines the inherited writable list methods with RList and
 * WCollection. Its static factories create WListImpl instances, two-way MappingWList views and a
 * stream collector. apply and fireUpdated both route through abstract methods, which pass plain
 * events and element lookups to the mapped and index-based forms. The listener methods below
 * override RList's no-ops only to narrow the return type to WList for chaining, so they still do
 * nothing unless an implementation overrides them.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.list._internal._object.MappingWList;
import com.calnolio.base.collection.list._internal._object.WListImpl;
import com.calnolio.base.collection.list._internal._object.WListMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WList<@NotNull E> extends
        WListMethods<WList<E>, E>,
        RList<E>,
        WCollection
{
    BeamInfo<WList> BEAM_INFO = BeamInfo.ofExported(WList.class, 779, 2);

    static <E> WList<E> of() {
        // Uses -1 as the marker for "no capacity given", which ofInitialCapacity turns into the
        // no-argument WListImpl constructor.
        return ofInitialCapacity(-1);
    }

    static <E> WList<E> of(@NotNull E element) {
        return new WListImpl<E>(element);
    }

    @SafeVarargs
    static <E> WList<E> of(@NotNull E ... element) {
        return ofAll(ObjectIterable.of(element));
    }

    static <E> WList<E> ofAll(@NotNull ObjectIterable<@NotNull ? extends E> iterable) {
        return new WListImpl<E>(iterable);
    }

    static <E> WList<E> ofInitialCapacity(int initialCapacity) {
        // Only the exact value -1 selects the no-argument constructor; every other value,
        // including other negative numbers, goes to the capacity constructor.
        return initialCapacity == -1 ? new WListImpl<>() : new WListImpl<E>(initialCapacity);
    }

    static <S, E> WList<E> ofMapping(WList<S> list,
            @NotNull Function<S, E> elementMapper,
            @NotNull Function<E, S> elementInverseMapper,
            @NotNull Function<Update<S>, Update<E>> updateMapper,
            @NotNull Function<Update<E>, Update<S>> updateInverseMapper) {
        // Unlike RList.ofMapping, this view needs mappers in both directions for elements and
        // updates, because writes and updates made through the view must reach the source list.
        return new MappingWList<S, E>(list, elementMapper, elementInverseMapper, updateMapper, updateInverseMapper);
    }

    static <E> Collector<E, ?, WList<E>> collector() {
        // One shared collector is cast to the requested element type; the cast is unchecked.
        return (Collector<E, ?, WList<E>>) CollectorImpl.W_LIST;
    }

    default WList<E> apply(ListChangeEvent<E> event) {
        // Identity mappers make the general apply form handle an event whose element type already
        // matches.
        return apply(event, Function.identity(), Function.identity());
    }

    /**
     * Applies a list change event consisting of elements of a different type to this list.
     */
    <SOURCE> WList<E> apply(@NotNull ListChangeEvent<SOURCE> event,
            @NotNull Function<SOURCE, E> elementMapper,
            @Nullable Function<Update<SOURCE>, Update<E>> updateMapper);

    /**
     * See {@link #fireUpdatedAt(int, Update)}
     */
    default WList<E> fireUpdated(@NotNull E element, @NotNull Update<E> update) {
        // The position comes from indexOf, and no check is made here before it is passed on.
        return fireUpdatedAt(indexOf(element), update);
    }

    /**
     * Fires an update at the given position in this list without actual content change.
     */
    WList<E> fireUpdatedAt(int index, @NotNull Update<E> update);

    /**
     * Narrows the return type to WList so chained calls keep the writable type; still a no-op by
     * default.
     */
    @Override
    default WList<E> onListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default WList<E> offListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default @NotNull WList<E> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    default @NotNull WList<E> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    default WList<E> onListChanged(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default WList<E> offListChanged(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }
}
