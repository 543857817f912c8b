/*
 * Read-side interface for observable object lists, combining the inherited list methods with
 * BCollection. Its default methods wrap queries such as size, emptiness and contains in solo
 * values that are tied to this list. Its listener registration methods are no-ops that only return
 * this for chaining, so a list that actually fires change or invalidation events must override
 * them.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.list._internal._object.MappingRList;
import com.calnolio.base.collection.list._internal._object.RListMethods;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * RList represents an ordered list of objects.
 */
public interface RList<@NotNull E> extends
        RListMethods<E>,
        BCollection
{
    static BeamInfo<RList> BEAM_INFO = BeamInfo.ofInterface(RList.class);

    /**
     * Builds a read-only mapped view; it passes null where WList.ofMapping passes an update
     * inverse mapper, since a read-side view never sends updates back to the source.
     */
    static <S, E> RList<E> ofMapping(@NotNull RList<S> list,
            @NotNull Function<S, E> elementMapper,
            @NotNull Function<E, S> elementInverseMapper,
            @NotNull Function<Update<S>, Update<E>> updateMapper) {
        return new MappingRList<S, E>(list, elementMapper, elementInverseMapper, updateMapper, null);
    }

    /**
     * The size of this collection in an observable object.
     */
    default RInt sizeAsSolo() {
        // The size is read through this::size each time the value is computed; the list is passed
        // as the collection the value is tied to.
        return RInt.of(this::size, this);
    }

    default RBoolean isEmptyAsSolo() {
        return RBoolean.of(() -> isEmpty(), this);
    }

    default RBoolean isPresentAsSolo() {
        return RBoolean.of(() -> isPresent(), this);
    }

    /**
     * An observable which calls and synchronizes {@link #contains(Object)} of the underlying list.
     */
    default RBoolean containsAsSolo(@NotNull E element) {
        // The element is captured once, so only changes to the list can alter the result.
        return RBoolean.of(() -> {
            return contains(element);
        }, this);
    }

    default RBoolean containsAsSolo(@NotNull RObject<E> object) {
        // Both the list and the object are passed as collections the value is tied to, because the
        // result depends on the list content and on the object's current value.
        return RBoolean.of(() -> {
            return contains(object.get());
        }, new RCollection[]{this, object});
    }

    /**
     * Default does nothing; implementations that emit events must override this pair and the other
     * listener methods below.
     */
    default RList<E> onListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }
    /**
     * See {@link #onListWillChange(Consumer)}
     */
    default RList<E> offListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default @NotNull RList<E> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    default @NotNull RList<E> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    default RList<E> onListChanged(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    default RList<E> offListChanged(@NotNull Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    /**
     * Redeclared abstract, so every implementation must define its own equality.
     */
    @Override
    boolean equals(Object obj);
}
