package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list._internal._object.MappingRList;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.listset._internal.ListChangeEventToSetChangeEventMapper;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.tree.BeamableNodeUpdate;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is responsible for a {@link WListSet} with payload as elements.
 * It delegates updates to the children {@link Children},
 * which is a list of {@link Node}s.
 *
 * @param <E> the type of the payloads
 */
final class ChildrenWListSet<E> // Package
        extends MappingRList<Node<E>, E> // Sort of IList Abstraction
        implements WListSet<E> {

    private final Children<E>     children;

    ChildrenWListSet(                       // Package Constructor
            final @NotNull Children<E>          children,
            final @NotNull Function<E, WNode<E>> toNode) {
        super(
                children,
                Node::payload,
                (Function<E, Node<E>>) (Function) toNode,
                update -> element ->     // mapping lambda Update<SOURCE> -> Update<TARGET>
                        update.apply((Node<E>) toNode.apply(element)),
                update -> {
                    // mapping lambda Update<TARGET> -> Update<SOURCE>
                    if (update instanceof Beamable)
                        return BeamableNodeUpdate.of(update);

                    return (Update<Node<E>>) node ->
                            update.apply(node.payload()); });

        this.children = children;
    }

    /**
     * Updates the element of the list.
     *
     * @param index  the index of the updated element
     * @param update the update to apply to the element
     */
    @NotNull
    @Override
    public WListSet<E> updateAt(          // Nonnull DelayedExceptional/Mutable
            final int                     index,
            final @NotNull Update<E>      update) {
        children.updateAt(
                index,
                (update instanceof Beamable)
                        ? BeamableNodeUpdate.of(update)
                        : (Update<Node<E>>) node ->
                        update.apply(node.payload()));

        return this;
    }

    /**
     * Causes all users of the list to regard {@code index} to be updated.
     *
     * @param index  the index of the updated element
     * @param update the update to apply to the element
     */
    @NotNull
    @Override
    public WListSet<E> fireUpdatedAt(     // Nonnull DelayedExceptional/Mutable
            final int                     index,
            final @NotNull Update<E>      update) {
        children.fireUpdatedAt(
                index,
                (update instanceof Beamable)
                        ? BeamableNodeUpdate.of(update)
                        : (Update<Node<E>>) node ->
                        update.apply(node.payload()));

        return this;
    }

    /**
     * Injects an element at {@code index}.
     *
     * @param index   the index where the element is inserted
     * @param element the element to insert
     */
    @NotNull
    @Override
    public WListSet<E> injectAt(             // Nonnull DelayedExceptional/Mutable
            final int                        index,
            final @NotNull E                 element) {
        children.injectAt(
                index,
                source(element));

        return this;
    }

    /**
     * Injects one ore more elements starting at {@code index}.
     *
     * @param index    the index where the elements are inserted
     * @param elements the elements to inject
     */
    @NotNull
    @Override
    public WListSet<E> injectAllAt(         // Nonnull DelayedExceptional/Mutable
            final int                                       index,
            final @NotNull ObjectIterable<? extends E>      elements) {
        children.injectAllAt(
                index,
                elements.map(this::source));

        return this;
    }

    /**
     * Replaces an element at {@code index}.
     *
     * @param index   the index where the element gets replaced
     * @param element the element
     * @return the old element
     */
    @NotNull
    @Override
    public E replaceAtReturningOldElement(  // Nonnull DelayedExceptional/Mutable
            final int        index,
            final @NotNull E element) {
        return target(children.replaceAtReturningOldElement(
                index,
                source(element)));
    }

    /**
     * Applies a {@link ListChangeEvent} of another list to the children.
     *
     * @param changeEvent  the event to apply
     * @param mapper       maps the elements of the event to payloads
     * @param updateMapper maps the update of the event, or null to skip element updates
     */
    @Override
    public <SOURCE> WListSet<E> apply(      // Nonnull DelayedExceptional/Mutable
            final @NotNull ListChangeEvent<SOURCE>  changeEvent,
            final @NotNull Function<SOURCE, E>      mapper,
            final @Nullable Function<Update<SOURCE>, Update<E>> updateMapper) {
        switch (changeEvent.type()) {
            case INJECT:
                children.apply(ListChangeEvent.ofInject(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        changeEvent.index(),
                        IList.ofAll(
                                changeEvent.newElements()
                                        .map(mapper)
                                        .map(this::source))));

                break;
            case REPLACE:
                children.apply(ListChangeEvent.ofReplace(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        changeEvent.index(),
                        source(
                                mapper.apply(
                                        changeEvent
                                                .oldElements()
                                                .first())),
                        source(
                                mapper.apply(
                                        changeEvent.newElements()
                                                .first()))));

                break;
            case EXTRACT:
                children.apply(ListChangeEvent.ofExtract(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        changeEvent.oldIndices(), IList.ofAll(
                                changeEvent.oldElements()
                                        .map(mapper)
                                        .map(this::source))));

                break;
            case CLEAR:
                children.apply(ListChangeEvent.ofClear(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        IList.ofAll(
                                changeEvent.oldElements()
                                        .map(mapper)
                                        .map(this::source))));

                break;
            case RESET:
                children.apply(ListChangeEvent.ofReset(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        IList.ofAll(
                                changeEvent.oldElements()
                                        .map(mapper)
                                        .map(this::source)),
                        IList.ofAll(
                                changeEvent.newElements()
                                        .map(mapper)
                                        .map(this::source))));

                break;
            case ORDER:
                children.apply(ListChangeEvent.ofOrder(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        changeEvent.newIndices()));

                break;
            case MOVE:
                children.apply(ListChangeEvent.ofMove(
                        children,
                        changeEvent.oldRevision(),
                        changeEvent.newRevision(),
                        changeEvent.oldIndex(),
                        changeEvent.newIndex(),
                        changeEvent.length()));

                break;
            case REVERSE:
                children.apply(
                        ListChangeEvent.ofReverse(
                                children,
                                changeEvent.oldRevision(),
                                changeEvent.newRevision()));
                break;
            case UPDATE_ELEMENT:
                if (updateMapper != null) {
                    Update<E> update = updateMapper.apply(changeEvent.update());
                    children.apply(ListChangeEvent.ofUpdateElement(
                            children,
                            changeEvent.oldRevision(),
                            changeEvent.newRevision(),
                            changeEvent.index(),
                            (update instanceof Beamable)
                                    ? BeamableNodeUpdate.of(update)
                                    : (Update<Node<E>>) node -> update.apply(node.payload())));
                    }
                break;
            default: throw new ShouldNeverHappenException();
        }

        return this;
    }

    /**
     * Replaces all elements.
     *
     * @param elements the new elements.
     */
    @Override
    public WListSet<E> reset(               // Nonnull DelayedExceptional/Mutable
            final @NotNull ObjectIterable<E> elements) {
        children.reset(
                elements.map(this::source));

        return this;
    }

    /**
     * Extracts the element at {@code index} and returns the element.
     *
     * @param index the index of the element to extract
     * @return the extracted element
     */
    @NotNull
    @Override
    public E extractAtReturningElement(     // Nonnull DelayedExceptional/Mutable
            final int                       index) {
        return target(
                children.extractAtReturningElement(index));
    }

    /**
     * Removes the elements in {@code elements} from {@code this} list.
     *
     * @param elements the elements to remove
     */
    @NotNull
    @Override
    public WListSet<E> extractAll(     // Nonnull DelayedExceptional/Mutable
            final @NotNull ObjectIterable<? extends E> elements) {
        children.extractAll(
                elements.map(this::source));

        return this;
    }

    /**
     * Removes the elements at the given positions.
     *
     * @param indices The positions of elements to remove
     */
    @NotNull
    @Override
    public WListSet<E> extractAllAt(// Nonnull Nothrow DelayedExceptional/Mutable
                                              final @NotNull IIntList indices) {
        children.extractAllAt(indices);

        return this;
    }

    /**
     * Removes the elements that are <b>not</b> in the given collection from {@code this} List.
     *
     * @param elements the elements that are <b>not</b> to be removed.
     * @return {@code this} list.
     */
    @NotNull
    @Override
    public WListSet<E> absentAll(          // Nonnull Nothrow DelayedExceptional/Mutable
                                                  final @NotNull ObjectIterable<? extends E> elements) {
        children.absentAll(
                elements.map(this::source));

        return this;
    }

    @NotNull
    @Override
    public WListSet<E> extractIf(
            final @NotNull Predicate<? super E> predicate) {
        children.extractIf(node ->
                predicate.test(target(node)));

        return this;
    }

    /**
     * Moves a group of elements ({@code range}) from an index position {@code from} to an index position {@code to}.
     *
     * @param from  The start position.
     * @param to    The destination position.
     * @param range The group of elements which are moved.
     */
    @NotNull
    @Override
    public WListSet<E> move( // Nonnull DelayedExceptional/Mutable
                                      final int from,
                                      final int to,
                                      final int range) {
        children.move(from, to, range);

        return this;
    }

    /**
     * Sorts the elements of this {@link WListSet} according to the {@link Comparator}.
     *
     * @param comparator the {@link Comparator} that determines the order of the sorting.
     */
    @NotNull
    @Override
    public WListSet<E> sort(
            final @NotNull Comparator<? super E> comparator) {
        children.sort(
                (n1, n2) ->
                        comparator.compare(
                                target(n1),
                                target(n2)));

        return this;
    }

    /**
     * Reverses this list. That means: the first element becomes the last, the second element
     * becomes the second last, and so on.
     */
    @NotNull
    @Override
    public WListSet<E> reverse() {
        children.reverse();

        return this;
    }

    /**
     * Cuts the overcapacity of the inner representation.
     *
     * @return {@code this} list.
     */
    @NotNull
    @Override
    public WListSet<E> trimToSize() {
        children.trimToSize();

        return this;
    }


    @NotNull
    @Override
    public WListSet<E> clear() {
        children.clear();

        return this;
    }

    /**
     * Reorders the elements. {@code newIndices} holds for each old position of an element
     * the new position of the element.
     * Example: {@code { 1, 3, 0, 2 }} is the bijective relation: {@code { 0 = 1, 1 = 3, 2 = 0, 3 = 2 } }
     * So, this means that the first element (old index is zero = 0) is moved to index one,
     * the second element (old index is one = 1) is moved to index three, and so on.
     *
     * @param newIndices The bijective positions of the order.
     */
    @NotNull
    @Override
    public WListSet<E> order( // Nonnull Nothrow DelayedExceptional/Mutable
                            final @NotNull IIntList newIndices) {
        children.order(newIndices);

        return this;
    }

    /**
     * Adds the {@link ListChangeEvent}-Listener to {@code this} list.
     *
     * @param listener The {@link Consumer} listening
     */
    @NotNull
    @Override
    public WListSet<E> onListWillChange(
            final @NotNull Consumer<ListChangeEvent<E>> listener) {
        super.onListWillChange(listener);

        return this;
    }

    /**
     * Removes the {@link ListChangeEvent} listener from {@code this} list.
     *
     * @param listener The {@link Consumer} listening
     */
    @NotNull
    @Override
    public WListSet<E> offListWillChange(
            final @NotNull Consumer<ListChangeEvent<E>> listener) {
        super.offListWillChange(listener);

        return this;
    }

    /**
     * Adds the invalidation listener to {@code this} list.
     *
     * @param listener The {@link InvalidationListener} observing changes
     */
    @NotNull
    @Override
    public WListSet<E> onInvalid(
            final @NotNull InvalidationListener listener) {
        super.onInvalid(listener);

        return this;
    }

    /**
     * Removes the invalidation listener from {@code this} list.
     *
     * @param listener The {@link InvalidationListener} observing changes
     */
    @NotNull
    @Override
    public WListSet<E> offInvalid(
            final @NotNull InvalidationListener listener) {
        super.offInvalid(listener);

        return this;
    }

    /**
     * Adds the {@link ListChangeEvent}-Listener to {@code this} list.
     *
     * @param listener the {@link Consumer} listening
     */
    @NotNull
    @Override
    public WListSet<E> onListChanged(
            final @NotNull Consumer<ListChangeEvent<E>> listener) {
        super.onListChanged(listener);

        return this;
    }

    /**
     * Removes the {@link ListChangeEvent}-Listener from {@code this} list.
     *
     * @param listener the {@link Consumer} listening
     */
    @NotNull
    @Override
    public WListSet<E> offListChanged(
            final @NotNull Consumer<ListChangeEvent<E>> listener) {
        super.offListChanged(listener);

        return this;
    }

    @Override
    public WListSet<E> offSetWillChange( // TODO check correctness of the method!
            final @NotNull Consumer<SetChangeEvent<E>> listener) {
        extractWillChangeListener(ListChangeEventToSetChangeEventMapper.predicate(listener));

        return this;
    }

    @Override
    public WListSet<E> offSetChanged(
            final @NotNull Consumer<SetChangeEvent<E>> listener) {
        extractChangedListener(ListChangeEventToSetChangeEventMapper.predicate(listener));

        return this;
    }
}
