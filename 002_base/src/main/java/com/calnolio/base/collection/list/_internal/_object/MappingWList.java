/*
 * Presents a writable list of TARGET values backed by a WList of SOURCE values, building on
 * MappingRList. Each write method converts its TARGET arguments with source (updates pass through
 * a), calls the same operation on the backing list and returns this so calls can chain. Values
 * that come back, such as replaced or extracted elements, pass through target. Index-only
 * operations are forwarded unchanged, because a position in this view is the same position in the
 * backing list. apply rewrites an incoming change event into one addressed to the backing list
 * through toSourceEvent.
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

public final class MappingWList<SOURCE, TARGET> // NoPackage
        extends MappingRList<SOURCE, TARGET>
        implements WList<TARGET>
{

    /**
     * Kept with its writable type because every write method below delegates to it; the same
     * reference is also handed to the superclass.
     */
    private final WList<SOURCE> list;

    public MappingWList(
            final @NotNull WList<SOURCE>                    list,
            final @NotNull Function<SOURCE, TARGET>         toTarget,
            final @NotNull Function<TARGET, SOURCE>         toSource,
            final @NotNull Function<Update<SOURCE>, Update<TARGET>> updateToTarget,
            final @NotNull Function<Update<TARGET>, Update<SOURCE>> updateToSource)
    {
        // All four conversion functions go to the superclass; only the list itself is stored again
        // here.
        super(list, toTarget, toSource, updateToTarget, updateToSource);
        this.list = list;
    }

    @Override
    public WList<TARGET> updateAt(
            final int                           index,
            final @NotNull Update<TARGET>       update) {
        // The index is not translated, because the element at index in this view is the element at
        // index in the backing list.
        list.updateAt(
                index,
                a(update));

        return this;
    }

    @Override
    public WList<TARGET> reset(
            final @NotNull ObjectIterable<TARGET> elements) {
        // Each new element is converted with source before the backing list sees it. Any change
        // event the reset causes therefore comes from the backing list, in SOURCE terms.
        list.reset(
                elements
                .map(this::source));

        return this;
    }


    @Override
    public WList<TARGET> fireUpdatedAt(
            final int                    index,
            final @NotNull Update<TARGET> update) {
        // Only the notification is forwarded; the element and index stay the same as in the
        // backing list.
        list.fireUpdatedAt(
                index,
                a(update));

        return this;
    }


    @Override
    public WList<TARGET> injectAt(
            final int                    index,
            final @NotNull TARGET element) {
        // The backing list stores source(element), not element itself. A later read of this index
        // yields target of that stored value.
        list.injectAt(
                index,
                source(element));

        return this;
    }

    @Override
    public WList<TARGET> injectAllAt(
            final int                                        index,
            final @NotNull ObjectIterable<? extends TARGET> elements) {
        // Elements are converted one by one in iteration order, so the injected block keeps the
        // order of the given iterable.
        list.injectAllAt(
                index,
                elements
                .map(this::source));

        return this;
    }

    @NotNull
    @Override
    public TARGET replaceAtReturningOldElement(
            final int          index,
            final @NotNull TARGET element) {
        // The backing list returns its old SOURCE value, and target turns it into the TARGET the
        // caller expects.
        return target(
                list.replaceAtReturningOldElement(
                        index,
                        source(element)));
    }

    @Override
    public <FROM> WList<TARGET> apply(
            final @NotNull ListChangeEvent<FROM> event,
            final @NotNull Function<FROM, TARGET> mapper,
            final @Nullable Function<Update<FROM>, Update<TARGET>> updateMapper) {
        // Null here means the event cannot be expressed on the backing list, as for UPDATE_ELEMENT
        // with no updateMapper. In that case nothing is applied and this is still returned.
        final ListChangeEvent<SOURCE> sourceEvent = toSourceEvent(
                        event,
                        mapper,
                        updateMapper);

        if (sourceEvent != null) {
            list.apply( // apply changeEvent to underlying List
                toSourceEvent(
                        event,
                        mapper,
                        updateMapper)); }

        return this;
    }

    @NotNull
    @Override
    public TARGET extractAtReturningElement(
            final int          index) {
        // The removed SOURCE value is converted with target after it has left the backing list.
        return target(
                        list.extractAtReturningElement(index));
    }

    @Override
    public WList<TARGET> extractAll(
            final @NotNull ObjectIterable<? extends TARGET> elements) {
        // Matching is done by the backing list against the converted SOURCE values, not against
        // TARGET views.
        list.extractAll(
                elements
                .map(this::source));

        return this;
    }

    @Override
    public WList<TARGET> clear() {
        // Clearing needs no conversion, because no elements are passed in.
        list.clear();

        return this;
    }

    @Override
    public WList<TARGET> extractAllAt(final @NotNull IIntList indices) {
        // The indices address the same positions in both lists, so they pass through as given.
        list.extractAllAt(indices);

        return this;
    }

    @Override
    public WList<TARGET> absentAll(
            final @NotNull ObjectIterable<? extends TARGET> elements) {
        // As with extractAll, each given TARGET is turned into a SOURCE before the backing list
        // looks for it.
        list.absentAll(elements.map(this::source));

        return this;
    }

    @Override
    public WList<TARGET> extractIf(
            final @NotNull Predicate<? super TARGET> predicate) {
        // The predicate sees each backing element converted with target. An element is extracted
        // exactly when the predicate accepts its TARGET form.
        list.extractIf(
                element ->
                        predicate.test(target(element)));

        return this;
    }

    @Override
    public WList<TARGET> move(
            final int oldFromIndex,
            final int newFromIndex,
            final int length) {
        list.move(oldFromIndex, newFromIndex, length);

        return this;
    }

    @Override
    public WList<TARGET> sort(final @NotNull Comparator<? super TARGET> comparator) {
        // Each comparison calls target on both operands, so an element is converted again every
        // time the sort compares it. For example, comparing s1 with s2 evaluates
        // comparator.compare(target(s1), target(s2)).
        list.sort(
                (SOURCE o1, SOURCE o2) ->
                        comparator.compare(target(o1), target(o2)));

        return this;
    }

    @Override
    public WList<TARGET> reverse() {
        list.reverse();

        return this;
    }

    @Override
    public WList<TARGET> order(final @NotNull IIntList newIndices) {
        // The new index order is passed on directly, since positions match in both lists.
        list.order(newIndices);

        return this;
    }

    @Override
    public WList<TARGET> trimToSize() {
        list.trimToSize();

        return this;
    }

    @Override
    public WList<TARGET> onListWillChange(@NotNull final Consumer<ListChangeEvent<TARGET>> listener) {
        // For covariant return type
        super.onListWillChange(listener);

        return this;
    }

    @Override
    public WList<TARGET> offListWillChange(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        // For covariant return type
        super.offListWillChange(listener);

        return this;
    }

    /**
     * Registration happens in the superclass; this override only narrows the return type to WList
     * so chained calls keep the write methods.
     */
    @NotNull
    @Override
    public WList<TARGET> onInvalid(
            final @NotNull InvalidationListener listener) {
        super.onInvalid(listener);

        return this;
    }

    @NotNull
    @Override
    public WList<TARGET> offInvalid(
            final @NotNull InvalidationListener listener) {
        super.offInvalid(listener);

        return this;
    }

    @Override
    public WList<TARGET> onListChanged(@NotNull final Consumer<ListChangeEvent<TARGET>> listener) {
        // For covariant return type
        super.onListChanged(listener);

        return this;
    }

    @Override
    public WList<TARGET> offListChanged(final @NotNull Consumer<ListChangeEvent<TARGET>> listener) {
        // For covariant return type
        super.offListChanged(listener);

        return this;
    }

    /**
     * Maps the generic {@link ListChangeEvent} to an event on the underlying list.
     *
     * @return a list change event or null, if no event should be applied
     */
    @Nullable
    private <FROM> ListChangeEvent<SOURCE> toSourceEvent( // Exceptional
            final @NotNull ListChangeEvent<FROM> event,
            final @NotNull Function<FROM, TARGET> mapper,
            final @Nullable Function<Update<FROM>, Update<TARGET>> updateMapper)
    {
        ListChangeEvent<SOURCE> result;
        // Each case rebuilds the event for this.list and keeps the incoming old and new revisions.
        // Element-carrying cases map every element first with mapper (FROM to TARGET) and then
        // with source (TARGET to SOURCE). For example, an INJECT at index 2 with new elements x
        // and y becomes an INJECT at index 2 of source(mapper(x)) and source(mapper(y)).
        switch (event.type()) {
            case INJECT:
                // IList.ofAll collects the mapped elements into a list, so the new event holds the
                // converted values rather than the mapping chain.
                result = ListChangeEvent.ofInject(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        event.index(),
                        (IList.ofAll(
                                event.newElements()
                                        .map(mapper)
                                        .map(this::source))));
                break;
            case REPLACE:
                // A replace carries a single element on each side, so only first() of the old and
                // new elements is mapped.
                result = ListChangeEvent.ofReplace(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        event.index(),
                        source(mapper.apply(event.oldElements().first())),
                        source(mapper.apply(event.newElements().first())));
                break;
            case EXTRACT:
                // The old indices are reused as they are; only the removed elements need
                // converting.
                result = ListChangeEvent.ofExtract(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        event.oldIndices(), IList.ofAll(
                                event.oldElements()
                                     .map(mapper)
                                     .map(this::source)));
                break;
            case CLEAR:
                result = ListChangeEvent.ofClear(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        IList.ofAll(
                                event.oldElements()
                                     .map(mapper)
                                     .map(this::source)));
                break;
            case RESET:
                result = ListChangeEvent.ofReset(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        IList.ofAll(
                                event.oldElements()
                                     .map(mapper)
                                     .map(this::source)),
                        IList.ofAll(
                                event.newElements()
                                     .map(mapper)
                                     .map(this::source)));
                break;
            case ORDER:
                // ORDER, MOVE and REVERSE carry only positions, so they copy indices and lengths
                // without touching any element.
                result = ListChangeEvent.ofOrder(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        event.newIndices());
                break;
            case MOVE:
                result = ListChangeEvent.ofMove(
                        this.list,
                        event.oldRevision(),
                        event.newRevision(),
                        event.oldIndex(),
                        event.newIndex(),
                        event.length());
                break;
            case REVERSE:
                result = ListChangeEvent.ofReverse(
                        this.list,
                        event.oldRevision(),
                        event.newRevision());
                break;
            case UPDATE_ELEMENT:
                // Without updateMapper there is no way to turn the FROM update into a TARGET
                // update. The null result tells apply to skip the event.
                if (updateMapper == null) result = null;
                else {
                    result = ListChangeEvent.ofUpdateElement(
                            this.list,
                            event.oldRevision(),
                            event.newRevision(),
                            event.index(),
                            a(
                                updateMapper.apply(
                                   event.update())
                            ));
                }
                break;
            // Reached only for a type that none of the cases above covers.
            default: throw new ShouldNeverHappenException();
        }
        return result;
    }
}
