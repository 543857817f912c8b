/*
 * Presents a writable list of TARGET elements that stores nothing itself. Every mutating call is
 * forwarded to sourceList, with TARGET arguments turned into SOURCE through the inherited
 * source(...) and SOURCE results turned back through target(...). Positions correspond one to one,
 * so index, indices, move and order arguments pass through unchanged. Listener registration goes
 * to the superclass rather than the source list, and each method returns this so calls can chain
 * on the WList type. apply and mapEvent rebuild a change event from elsewhere as an event on
 * sourceList so it can be replayed there.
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

public final class MappingWList<@NotNull SOURCE, @NotNull TARGET>
    extends MappingRList<SOURCE, TARGET> implements WList<TARGET> {

    /**
     * The same list handed to super, held here with its writable type so that mutations can be
     * forwarded to it.
     */
    private final @NotNull WList<SOURCE> sourceList;


    public MappingWList(
        final @NotNull WList<SOURCE> sourceList,
        final @NotNull Function<SOURCE, TARGET> toTarget,
        final @NotNull Function<TARGET, SOURCE> toSource,
        final @NotNull Function<Update<SOURCE>, Update<TARGET>> updateToTarget,
        final @NotNull Function<Update<TARGET>, Update<SOURCE>> updateToSource
    ) {

        super(sourceList, toTarget, toSource, updateToTarget, updateToSource);
        this.sourceList = sourceList;
    }


    @Override
    public final @NotNull WList<TARGET> injectAt(final int index, final @NotNull TARGET element) {
        // The element is converted before insertion, so the source list stores source(element); a
        // later read yields target of that value, which equals element only if the two conversions
        // undo each other.
        sourceList.injectAt(index, source(element));
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> injectAllAt(
        final int index,
        final @NotNull ObjectIterable<? extends TARGET> elements
    ) {
        // Each incoming element is converted with source before the source list inserts the batch
        // at the same index.
        sourceList.injectAllAt(index, elements.map(this::source));
        return this;
    }


    @Override
    public final @NotNull TARGET replaceAtReturningOldElement(
        final int index,
        final @NotNull TARGET element
    ) {
        // The displaced element comes back from the source list as SOURCE and is converted with
        // target, so the caller gets a fresh conversion, not necessarily the object that was first
        // injected.
        return target(sourceList.replaceAtReturningOldElement(index, source(element)));
    }


    @Override
    public final @NotNull WList<TARGET> reset(final @NotNull ObjectIterable<TARGET> elements) {
        // The whole content of the source list is replaced by the converted elements.
        sourceList.reset(elements.map(this::source));
        return this;
    }


    @Override
    public final @NotNull TARGET extractAtReturningElement(final int index) {
        // The element is removed from the source list at the same index, and the removed SOURCE
        // value is converted back to TARGET for the caller.
        return target(sourceList.extractAtReturningElement(index));
    }


    @Override
    public final @NotNull WList<TARGET> extractAllAt(final @NotNull IIntList indices) {
        // Indices name the same positions in both lists, so they are passed on without conversion.
        sourceList.extractAllAt(indices);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> extractAll(final @NotNull ObjectIterable<? extends TARGET> elements) {
        // Matching happens in the source list on converted values, so a TARGET element is removed
        // when its source(...) value matches a source element under the source list's own
        // comparison.
        sourceList.extractAll(elements.map(this::source));
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> absentAll(final @NotNull ObjectIterable<? extends TARGET> elements) {
        // Uses the same per-element conversion as extractAll before the source list sees the
        // elements.
        sourceList.absentAll(elements.map(this::source));
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> clear() {
        sourceList.clear();
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> extractIf(final @NotNull Predicate<? super TARGET> predicate) {
        // The predicate is written against TARGET, so each source element is converted with target
        // before it is tested, once per element visited.
        sourceList.extractIf(e -> predicate.test(target(e)));
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> move(final int oldIndex, final int newIndex, final int length) {
        // oldIndex, newIndex and length are positions, identical in both lists, so none of them
        // need converting.
        sourceList.move(oldIndex, newIndex, length);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> sort(final @NotNull Comparator<? super TARGET> comparator) {
        // The sort runs on the source list, and each comparison converts both operands afresh with
        // target. The conversion cost therefore grows with the number of comparisons, not with the
        // number of elements.
        sourceList.sort((o1, o2) -> comparator.compare(target(o1), target(o2)));
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> reverse() {
        sourceList.reverse();
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> order(final @NotNull IIntList indices) {
        // The permutation indices apply unchanged because positions match between the two lists.
        sourceList.order(indices);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> trimToSize() {
        sourceList.trimToSize();
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> onListWillChange(final @NotNull Consumer<ListChangeEvent<TARGET>> c) {
        // Listener calls go to the superclass, not to sourceList. This override and the five after
        // it only narrow the return type to WList for chaining.
        super.onListWillChange(c);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> offListWillChange(final @NotNull Consumer<ListChangeEvent<TARGET>> c) {
        super.offListWillChange(c);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> onInvalid(final @NotNull InvalidationListener l) {
        super.onInvalid(l);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> offInvalid(final @NotNull InvalidationListener l) {
        super.offInvalid(l);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> onListChanged(final @NotNull Consumer<ListChangeEvent<TARGET>> l) {
        super.onListChanged(l);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> offListChanged(final @NotNull Consumer<ListChangeEvent<TARGET>> l) {
        super.offListChanged(l);
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> updateAt(final int index, final @NotNull Update<TARGET> update) {
        // The TARGET update is converted with the inherited toSourceUpdate and applied at the same
        // index in the source list.
        sourceList.updateAt(index, toSourceUpdate(update));
        return this;
    }


    @Override
    public final <@NotNull FROM_SOURCE> @NotNull WList<TARGET> apply(
        final @NotNull ListChangeEvent<FROM_SOURCE> sourceEvent,
        final @NotNull Function<FROM_SOURCE, TARGET> valueConverter,
        final @Nullable Function<Update<FROM_SOURCE>, Update<TARGET>> updateConverter
    ) {

        // mapEvent returns null only for an UPDATE_ELEMENT event without an updateConverter. Such
        // an event is skipped, so nothing reaches the source list, and this is still returned.
        final ListChangeEvent<SOURCE> sourceListEvent = mapEvent(sourceEvent, valueConverter, updateConverter);
        if (sourceListEvent != null)
            sourceList.apply(mapEvent(sourceEvent, valueConverter, updateConverter));
        return this;
    }


    @Override
    public final @NotNull WList<TARGET> fireUpdatedAt(final int index, final @NotNull Update<TARGET> update) {
        sourceList.fireUpdatedAt(index, toSourceUpdate(update));
        return this;
    }


    // Translates an event into the matching event on the source list; null when an element update has no converter.
    private <@NotNull FROM_SOURCE> @Nullable ListChangeEvent<SOURCE> mapEvent(
        final @NotNull ListChangeEvent<FROM_SOURCE> sourceEvent,
        final @NotNull Function<FROM_SOURCE, TARGET> valueConverter,
        final @Nullable Function<Update<FROM_SOURCE>, Update<TARGET>> updateConverter
    ) {

        // Each case rebuilds the event with sourceList as its list and keeps the original old and
        // new revisions. Element values go through two steps: valueConverter from FROM_SOURCE to
        // TARGET, then source from TARGET to SOURCE. Example: an INJECT of [x, y] at index 3
        // becomes an INJECT at index 3 of [source(valueConverter(x)), source(valueConverter(y))].
        switch (sourceEvent.type()) {
            case INJECT:
                return ListChangeEvent.ofInject(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    sourceEvent.index(),
                    IList.ofAll(sourceEvent
                        .newElements()
                        .map(valueConverter)
                        .map(e -> source(e))
                    )
                );

            case REPLACE:
                // A replace event carries one old and one new element, so only the first of each
                // is converted.
                return ListChangeEvent.ofReplace(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    sourceEvent.index(),
                    source(valueConverter.apply(sourceEvent.oldElements().first())),
                    source(valueConverter.apply(sourceEvent.newElements().first()))
                );

            case EXTRACT:
                // The removed positions in oldIndices are copied as they are; only the removed
                // elements are converted.
                return ListChangeEvent.ofExtract(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    sourceEvent.oldIndices(),
                    IList.ofAll(sourceEvent
                        .oldElements()
                        .map(valueConverter)
                        .map(e -> source(e))
                    )
                );

            case CLEAR:
                return ListChangeEvent.ofClear(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    IList.ofAll(sourceEvent
                        .oldElements()
                        .map(valueConverter)
                        .map(e -> source(e))
                    )
                );

            case RESET:
                return ListChangeEvent.ofReset(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    IList.ofAll(sourceEvent
                        .oldElements()
                        .map(valueConverter)
                        .map(e -> source(e))
                    ),
                    IList.ofAll(sourceEvent
                        .newElements()
                        .map(valueConverter)
                        .map(e -> source(e))
                    )
                );

            case ORDER:
                // ORDER, MOVE and REVERSE carry only positions, so nothing is converted and their
                // indices are copied directly.
                return ListChangeEvent.ofOrder(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    sourceEvent.newIndices()
                );

            case MOVE:
                return ListChangeEvent.ofMove(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    sourceEvent.oldIndex(),
                    sourceEvent.newIndex(),
                    sourceEvent.length()
                );

            case REVERSE:
                return ListChangeEvent.ofReverse(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision());

            case UPDATE_ELEMENT:
                if (updateConverter == null)
                    return null;

                // The update follows the same two-step path as element values: updateConverter
                // produces Update<TARGET>, then toSourceUpdate produces Update<SOURCE>.
                return ListChangeEvent.ofUpdateElement(
                    sourceList,
                    sourceEvent.oldRevision(),
                    sourceEvent.newRevision(),
                    sourceEvent.index(),
                    toSourceUpdate(updateConverter.apply(sourceEvent.update()))
                );

            default:
                // Any event type without a case above lands here and throws, so each new type
                // needs its own case.
                throw new ShouldNeverHappenException();
        }
    }

}
