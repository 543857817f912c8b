/*
 * A writable view that shows a WList of SOURCE elements as a list of TARGET elements. Each
 * mutation converts its TARGET arguments to SOURCE form with the inherited source, target and
 * sourceUpdate helpers, forwards the call to the wrapped list, and returns this view so calls can
 * be chained. Reads and listener registration come from MappingRList, which is built over the same
 * wrapped list. Operations that act only on positions, such as move, reverse, order and
 * extractAllAt, pass their arguments through unchanged. Change events given to apply are rebuilt
 * as source-list events by mapChangeEvent before the wrapped list applies them.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MappingWList<SOURCE, TARGET>
        extends MappingRList<SOURCE, TARGET>
        implements WList<TARGET> {

    /**
     * Kept under its WList type so the write methods can be called on it. The base class receives
     * the same object for reading.
     */
    private final WList<SOURCE> sourceList;

    public MappingWList(
            final @NotNull WList<SOURCE> sourceList,
            final @NotNull Function<SOURCE, TARGET> toTarget,
            final @NotNull Function<TARGET, SOURCE> toSource,
            final @NotNull Function<Update<SOURCE>, Update<TARGET>> toTargetUpdate,
            final @NotNull Function<Update<TARGET>, Update<SOURCE>> toSourceUpdate
    ) {
        // The base class gets all four mapping functions, so the helpers used below come from
        // there.
        super(sourceList, toTarget, toSource, toTargetUpdate, toSourceUpdate);
        this.sourceList = sourceList;
    }

    @Override
    public WList<TARGET> updateAt(int index, @NotNull Update<TARGET> update) {
        // The update is converted to a SOURCE update before it is forwarded. The index is passed
        // unchanged because the view maps each source slot to exactly one target slot.
        sourceList.updateAt(index, sourceUpdate(update));
        return this;
    }

    @Override
    public WList<TARGET> reset(@NotNull final ObjectIterable<TARGET> items) {
        // Each item goes through source before the wrapped list sees it. The view's new contents
        // are whatever target yields for those source values.
        sourceList.reset(items.map(this::source));
        return this;
    }

    @Override
    public WList<TARGET> fireUpdatedAt(int index, @NotNull Update<TARGET> update) {
        // Converts the update in the same way as updateAt, then forwards it to the wrapped list's
        // fireUpdatedAt.
        sourceList.fireUpdatedAt(index, sourceUpdate(update));
        return this;
    }

    @Override
    public WList<TARGET> injectAt(int index, @NotNull TARGET target) {
        sourceList.injectAt(index, source(target));
        return this;
    }

    @Override
    public WList<TARGET> injectAllAt(int index, @NotNull ObjectIterable<? extends TARGET> targets) {
        sourceList.injectAllAt(index, targets.map(this::source));
        return this;
    }

    @Override
    public @NotNull TARGET replaceAtReturningOldElement(int index, @NotNull TARGET element) {
        // Round trip: the new element is mapped to SOURCE, and the old SOURCE element returned by
        // the wrapped list is mapped back with target.
        return target(sourceList.replaceAtReturningOldElement(index, source(element)));
    }

    @Override
    public <FROM> WList<TARGET> apply(
            @NotNull final ListChangeEvent<FROM> listChangeEvent,
            @NotNull final Function<FROM, TARGET> elementMapper,
            final @Nullable Function<Update<FROM>, Update<TARGET>> updateMapper) {
        try {
            // mapChangeEvent returns null only for an UPDATE_ELEMENT event when no updateMapper is
            // given. In that case nothing is applied to the source list.
            final ListChangeEvent<SOURCE> sourceListChangeEvent = mapChangeEvent(listChangeEvent, elementMapper, updateMapper);
            if (sourceListChangeEvent != null) {
                sourceList.apply(mapChangeEvent(listChangeEvent, elementMapper, updateMapper));
            }

            return this;

        } catch (ShouldNeverHappenException e) {
            // The exception is rethrown unchanged through passThrough.
            throw passThrough(e);
        }
    }

    @Override
    public @NotNull TARGET extractAtReturningElement(int index) {
        return target(sourceList.extractAtReturningElement(index));
    }

    @Override
    public WList<TARGET> extractAll(@NotNull final ObjectIterable<? extends TARGET> targets) {
        // Matching happens in the source list on the converted values, so removal depends on how
        // SOURCE elements compare there.
        sourceList.extractAll(targets.map(this::source));
        return this;
    }

    @Override
    public WList<TARGET> clear() {
        sourceList.clear();
        return this;
    }

    @Override
    public WList<TARGET> extractAllAt(@NotNull final IIntList indices) {
        // Indices are positions, and positions are the same in the view and the source list.
        sourceList.extractAllAt(indices);
        return this;
    }

    @Override
    public WList<TARGET> absentAll(@NotNull final ObjectIterable<? extends TARGET> targets) {
        sourceList.absentAll(targets.map(this::source));
        return this;
    }

    @Override
    public WList<TARGET> extractIf(@NotNull final Predicate<? super TARGET> filter) {
        // The predicate is tested on the TARGET form of each source element, so it decides removal
        // exactly as it would on this view's elements.
        sourceList.extractIf(sourceElement -> filter.test(target(sourceElement)));
        return this;
    }

    @Override
    public WList<TARGET> move(int sourceIndex, int targetIndex, int length) {
        sourceList.move(sourceIndex, targetIndex, length);
        return this;
    }

    @Override
    public WList<TARGET> sort(@NotNull final Comparator<? super TARGET> cmp) {
        // Each comparison maps both source elements with target first, so the source list ends up
        // ordered by its TARGET values. Every comparison calls target twice.
        sourceList.sort((sourceElement1, sourceElement2) -> cmp.compare(
                target(sourceElement1), target(sourceElement2)
        ));
        return this;
    }

    @Override
    public WList<TARGET> reverse() {
        sourceList.reverse();
        return this;
    }

    @Override
    public WList<TARGET> order(@NotNull final IIntList indices) {
        sourceList.order(indices);
        return this;
    }

    @Override
    public WList<TARGET> trimToSize() {
        sourceList.trimToSize();
        return this;
    }

    @Override
    public WList<TARGET> onListWillChange(@NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        // Registration is done by the base class. This override only narrows the return type to
        // WList for chaining, and the five methods below follow the same pattern.
        super.onListWillChange(listener);
        return this;
    }

    @Override
    public WList<TARGET> offListWillChange(@NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        super.offListWillChange(listener);
        return this;
    }

    @Override
    public @NotNull WList<TARGET> onInvalid(@NotNull final InvalidationListener listener) {
        super.onInvalid(listener);
        return this;
    }

    @Override
    public @NotNull WList<TARGET> offInvalid(@NotNull final InvalidationListener listener) {
        super.offInvalid(listener);
        return this;
    }

    @Override
    public WList<TARGET> onListChanged(@NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        super.onListChanged(listener);
        return this;
    }

    @Override
    public WList<TARGET> offListChanged(@NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        super.offListChanged(listener);
        return this;
    }

    /**
     * Element lists go FROM to TARGET through elementMapper, then TARGET to SOURCE through source.
     * Revisions, indices and lengths are copied unchanged, and every rebuilt event names
     * sourceList as its list.
     */
    private @Nullable <FROM> ListChangeEvent<SOURCE> mapChangeEvent(
            @NotNull final ListChangeEvent<FROM> from,
            @NotNull final Function<FROM, TARGET> elementMapper,
            final @Nullable Function<Update<FROM>, Update<TARGET>> updateMapper) {
        try {
            switch (from.type()) {
                case INJECT:
                    // The new elements are collected into an IList, so the mapping runs once while
                    // the event is built.
                    return ListChangeEvent.ofInject(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            from.index(),
                            IList.ofAll(from.newElements().map(elementMapper).map(this::source))
                    );
                case REPLACE:
                    // A REPLACE event carries one element on each side, so only the first old and
                    // the first new element are mapped.
                    return ListChangeEvent.ofReplace(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            from.index(),
                            source(elementMapper.apply(from.oldElements().first())),
                            source(elementMapper.apply(from.newElements().first()))
                    );
                case EXTRACT:
                    return ListChangeEvent.ofExtract(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            from.oldIndices(),
                            IList.ofAll(from.oldElements().map(elementMapper).map(this::source))
                    );
                case CLEAR:
                    return ListChangeEvent.ofClear(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            IList.ofAll(from.oldElements().map(elementMapper).map(this::source))
                    );
                case RESET:
                    return ListChangeEvent.ofReset(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            IList.ofAll(from.oldElements().map(elementMapper).map(this::source)),
                            IList.ofAll(from.newElements().map(elementMapper).map(this::source))
                    );
                case ORDER:
                    // ORDER, MOVE and REVERSE carry only positions, so no element mapping is
                    // needed.
                    return ListChangeEvent.ofOrder(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            from.newIndices()
                    );
                case MOVE:
                    return ListChangeEvent.ofMove(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision(),
                            from.oldIndex(),
                            from.newIndex(),
                            from.length()
                    );
                case REVERSE:
                    return ListChangeEvent.ofReverse(
                            sourceList,
                            from.oldRevision(),
                            from.newRevision()
                    );
                case UPDATE_ELEMENT:
                    // Without updateMapper a FROM update cannot be turned into a TARGET update.
                    // Returning null tells apply to skip the event.
                    if (updateMapper == null) {
                        return null;
                    } else {
                        return ListChangeEvent.ofUpdateElement(
                                sourceList,
                                from.oldRevision(),
                                from.newRevision(),
                                from.index(),
                                sourceUpdate(updateMapper.apply(from.update()))
                        );
                    }
            }

            // Reached only when the event type matches none of the cases above.
            throw new ShouldNeverHappenException();

        } catch (ShouldNeverHappenException e) {
            throw passThrough(e);
        }
    }

    /**
     * Returns its argument unchanged, so callers can write throw passThrough(e).
     */
    private static ShouldNeverHappenException passThrough(final ShouldNeverHappenException e) {
        return e;
    }
}
