/*
 * A mutable, list-backed set type whose static factories all build WListSetImpl instances. Set
 * change events are turned into list change events, using the element positions in this list
 * before the change, and handed to the abstract list-event apply, which implementations supply.
 * The default listener registration methods ignore the listener and return this. Set listeners are
 * wrapped by ListChangeEventToSetChangeEventMapper and routed through the list listener methods,
 * so they only take effect where those methods are overridden.
 */
package com.calnolio.base.collection.listset;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.listset._internal.ListChangeEventToSetChangeEventMapper;
import com.calnolio.base.collection.listset._internal.WListSetImpl;
import com.calnolio.base.collection.listset._internal.WListSetMethods;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WListSet<@NotNull E>
        extends WListSetMethods<WListSet<E>, E>, RListSet<E>, WCollection {

    BeamInfo<WListSet> BEAM_INFO = BeamInfo.ofExported(WListSet.class, 779, 4);

    static <E> WListSet<E> of() {
        // The value -1 makes ofInitialCapacity use the no-argument constructor, so this gets the
        // implementation's default capacity.
        return ofInitialCapacity(-1);
    }

    static <E> WListSet<E> of(@NotNull final E e) {
        return new WListSetImpl<>(e);
    }

    @SafeVarargs
    static <E> WListSet<E> of(@NotNull final E... e) {
        // The varargs array is wrapped as an ObjectIterable so the insertion path is shared with
        // ofAll.
        return ofAll(ObjectIterable.of(e));
    }

    static <E> WListSet<E> ofAll(@NotNull final ObjectIterable<@NotNull ? extends E> iterable) {
        return new WListSetImpl<>(iterable);
    }

    static <E> WListSet<E> ofInitialCapacity(final int initialCapacity) {
        // Only exactly -1 picks the default constructor; any other value, including 0 or other
        // negatives, goes unchanged to the capacity constructor.
        if (initialCapacity == -1) {
            return new WListSetImpl<>();
        } else {
            return new WListSetImpl<>(initialCapacity);
        }
    }

    static <E> Collector<E, ?, WListSet<E>> collector() {
        // An unchecked cast of one shared collector instance, so the element type is not checked
        // at runtime.
        return (Collector<E, ?, WListSet<E>>) CollectorImpl.W_LIST_SET;
    }

    default WListSet<E> apply(
            final SetChangeEvent<E> event
    ) {
        return apply(event, Function.identity());
    }

    default <SOURCE> WListSet<E> apply(
            @NotNull final SetChangeEvent<SOURCE> event,
            @NotNull final Function<SOURCE, E> elementMapper
    ) {
        try {
            switch (event.type()) {
                case INJECT:
                    // The injected elements are placed at size(), read before the event is
                    // applied, so they go at the end: with 3 elements, injecting [a, b] becomes an
                    // inject at index 3.
                    apply(ListChangeEvent.ofInject(this, event.oldRevision(), event.newRevision(),
                            size(), IList.ofAll(event.newElements().map(elementMapper))));
                    break;
                case REPLACE:
                    // Only the first old and the first new element are used, and the index comes
                    // from looking up the mapped old item in the current list, so the mapper must
                    // give an element equal to the stored one.
                    final E oldItem = elementMapper.apply(event.oldElements().first());
                    final E newItem = elementMapper.apply(event.newElements().first());
                    apply(ListChangeEvent.ofReplace(this, event.oldRevision(), event.newRevision(),
                            indexOf(oldItem), oldItem, newItem));
                    break;
                case RESET:
                    IList<E> oldItems = IList.ofAll(event.oldElements().map(elementMapper));
                    IList<E> newItems = IList.ofAll(event.newElements().map(elementMapper));
                    apply(ListChangeEvent.ofReset(this, event.oldRevision(), event.newRevision(),
                            oldItems, newItems));
                    break;
                case EXTRACT:
                    oldItems = IList.ofAll(event.oldElements().map(elementMapper));
                    // The indices are looked up in the order of oldElements and before removal, so
                    // they refer to positions in the list as it was before the change.
                    IIntList oldIndices = IIntList.of(oldItems.mapToInt(this::indexOf));
                    apply(ListChangeEvent.ofExtract(this, event.oldRevision(), event.newRevision(),
                            oldIndices, oldItems));
                    break;
                case CLEAR:
                    oldItems = IList.ofAll(event.oldElements().map(elementMapper));
                    apply(ListChangeEvent.ofClear(this, event.oldRevision(), event.newRevision(),
                            oldItems));
                    break;
                default:
                    // An event type not covered above is rejected here.
                    throw new ShouldNeverHappenException();
            }

            // Returns this so calls can be chained.
            return this;

        } catch (ShouldNeverHappenException e) {
            // The same exception instance is rethrown, so callers see it unchanged; other
            // exceptions pass through without being caught.
            throw passThrough(e);
        }
    }

    default WListSet<E> apply(
            final ListChangeEvent<E> event
    ) {
        // Both mappers are identity because the source and target element types are the same.
        return apply(event, Function.identity(), Function.identity());
    }

    <SOURCE> WListSet<E> apply(
            @NotNull final ListChangeEvent<SOURCE> event,
            @NotNull final Function<SOURCE, E> elementMapper,
            @Nullable final Function<Update<SOURCE>, Update<E>> updateMapper);

    default WListSet<E> fireUpdated(
            @NotNull final E element, @NotNull final Update<E> update) {
        // The element is turned into its current index, and the update is then fired at that
        // index.
        return fireUpdatedAt(indexOf(element), update);
    }

    WListSet<E> fireUpdatedAt(int index, @NotNull final Update<E> update);

    @Override
    default @NotNull WListSet<E> onListWillChange(@NotNull final Consumer<ListChangeEvent<E>> listener) {
        // This default and the other registration defaults below drop the listener, so
        // registration only works in implementations that override them.
        return this;
    }

    @Override
    default @NotNull WListSet<E> offListWillChange(@NotNull final Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default @NotNull WListSet<E> onInvalid(@NotNull final InvalidationListener listener) {
        return this;
    }

    @Override
    default @NotNull WListSet<E> offInvalid(@NotNull final InvalidationListener listener) {
        return this;
    }

    @Override
    default @NotNull WListSet<E> onListChanged(@NotNull final Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default @NotNull WListSet<E> offListChanged(@NotNull final Consumer<ListChangeEvent<E>> listener) {
        return this;
    }

    @Override
    default WListSet<E> onSetWillChange(@NotNull final Consumer<SetChangeEvent<E>> listener) {
        // The wrapper turns each list event into a set event before calling the listener, and it
        // is registered through onListWillChange, so it depends on that method being overridden.
        onListWillChange(ListChangeEventToSetChangeEventMapper.of(this, listener));
        return this;
    }

    @Override
    WListSet<E> offSetWillChange(@NotNull final Consumer<SetChangeEvent<E>> listener);

    @Override
    default WListSet<E> onSetChanged(@NotNull final Consumer<SetChangeEvent<E>> listener) {
        // The same wrapping is applied to change-completed events through onListChanged.
        onListChanged(ListChangeEventToSetChangeEventMapper.of(this, listener));
        return this;
    }

    @Override
    WListSet<E> offSetChanged(@NotNull final Consumer<SetChangeEvent<E>> listener);

    private static ShouldNeverHappenException passThrough(final ShouldNeverHappenException e) {
        // The argument is returned, so apply can write throw passThrough(e) as a throw statement.
        return e;
    }

}
