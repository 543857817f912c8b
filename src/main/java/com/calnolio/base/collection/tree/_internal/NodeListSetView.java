/*
 * Presents a node's list of children as a writable list-set of their payloads, so callers work
 * with plain elements while the child nodes stay the real storage. Reads go through the
 * superclass, which maps each child node to its payload. Writes wrap incoming elements into nodes
 * with the superclass's source conversion before handing them to the children list. Element
 * updates are turned into node updates that act on the payload. Every mutating method delegates to
 * the children list and returns this view for chaining.
 */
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
 * The element type E is what callers see, while Node<E> is what the backing children list holds;
 * target turns a node into its payload and source turns an element into a node.
 */
final class NodeListSetView<E> extends MappingRList<Node<E>, E> implements WListSet<E>
{
    // ===================================
    // <editor-fold desc="all fields">
    // ===================================

    private final Children<E> children;

    // </editor-fold>

    // ===================================
    // <editor-fold desc="constructors">
    // ===================================

    NodeListSetView(@NotNull Children<E> children, @NotNull Function<E, WNode<E>> nodeFactory)
    {
        // The superclass gets the children list as backing store, payload extraction for reads and
        // the node factory for writes, plus one mapper for each direction of updates. The double
        // cast through a raw Function treats the factory's WNode results as Node, so the factory
        // must return Node instances or a ClassCastException follows when the result is used.
        super(
                children,
                Node::payload,
                (Function<E, Node<E>>) (Function) nodeFactory,
                updater ->
                        value -> updater.apply((Node) nodeFactory.apply(value)),
                updater ->
                {
                    // A Beamable element update is passed to BeamableNodeUpdate.of instead of
                    // being wrapped in a plain lambda; the same choice is repeated in updateAt,
                    // fireUpdatedAt and apply.
                    try {
                        if (updater instanceof Beamable) {
                            return (Update) BeamableNodeUpdate.of(updater);
                        }
                    }
                    catch (ShouldNeverHappenException e) {
                        throw passThrough(e);
                    }
                    // A non-Beamable update reads the node's payload and applies the element
                    // update to it.
                    return node -> updater.apply(node.payload());
                }
        );
        this.children = children;
    }

    // </editor-fold>

    // ===================================
    // <editor-fold desc="all public methods">
    // ===================================

    @Override
    public int indexOf(@NotNull E element)
    {
        // The scan is linear and compares payloads with equals, returning the first match. For
        // payloads [a, b, a], indexOf(a) is 0; an empty list or no match gives -1.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).payload().equals(element)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The element updater is converted into a node updater, as in the constructor, before the
     * child at index is updated; the index range is checked by the children list.
     */
    @Override
    @NotNull
    public WListSet<E> updateAt(int index, @NotNull Update<E> updater)
    {
        try {
            final Update<Node<E>> nodeUpdater;
            if (updater instanceof Beamable) {
                nodeUpdater = (Update) BeamableNodeUpdate.of(updater);
            }
            else {
                nodeUpdater = node -> updater.apply(node.payload());
            }
            children.updateAt(index, nodeUpdater);
        } catch (ShouldNeverHappenException e) {
            throw passThrough(e);
        }
        return this;
    }

    /**
     * This differs from updateAt only in calling fireUpdatedAt on the children list, with the same
     * updater conversion.
     */
    @Override
    @NotNull
    public WListSet<E> fireUpdatedAt(int index, @NotNull Update<E> updater)
    {
        try {
            final Update<Node<E>> nodeUpdater;
            if (updater instanceof Beamable) {
                nodeUpdater = (Update) BeamableNodeUpdate.of(updater);
            }
            else {
                nodeUpdater = node -> updater.apply(node.payload());
            }
            children.fireUpdatedAt(index, nodeUpdater);
        } catch (ShouldNeverHappenException e) {
            throw passThrough(e);
        }
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> injectAt(int index, @NotNull E element)
    {
        // The element is wrapped into a node before insertion, because the children list stores
        // nodes, not payloads.
        children.injectAt(index, source(element));
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> injectAllAt(int index, @NotNull ObjectIterable<? extends E> elements)
    {
        children.injectAllAt(index, elements.map(this::source));
        return this;
    }

    @Override
    @NotNull
    public E replaceAtReturningOldElement(int index, @NotNull E newElement)
    {
        // The new element is wrapped into a node, and the node that the children list returns is
        // mapped back to its payload.
        return target(children.replaceAtReturningOldElement(index, source(newElement)));
    }

    /**
     * The event is rebuilt with children as its source and the same old and new revisions, then
     * applied to the children list. Elements are first mapped by elementMapper and then wrapped
     * into nodes. ORDER, MOVE and REVERSE carry only positions, so they pass through without
     * element mapping.
     */
    @Override
    public <SOURCE> WListSet<E> apply(@NotNull ListChangeEvent<SOURCE> event, @NotNull Function<SOURCE, E> elementMapper, @Nullable Function<Update<SOURCE>, Update<E>> updateMapper)
    {
        try {
            switch (event.type()) {
                case INJECT:
                    children.apply(ListChangeEvent.ofInject(children, event.oldRevision(), event.newRevision(), event.index(), IList.ofAll(event.newElements().map(elementMapper).map(this::source))));
                    return this;

                case REPLACE:
                    // A replace event is taken to hold one element, so only the first old and
                    // first new element are used.
                    children.apply(ListChangeEvent.ofReplace(children, event.oldRevision(), event.newRevision(), event.index(), source(elementMapper.apply(event.oldElements().first())), source(elementMapper.apply(event.newElements().first()))));
                    return this;

                case EXTRACT:
                    // Extracted elements are wrapped into nodes through source rather than matched
                    // to existing children. The positions come from oldIndices.
                    children.apply(ListChangeEvent.ofExtract(children, event.oldRevision(), event.newRevision(), event.oldIndices(), IList.ofAll(event.oldElements().map(elementMapper).map(this::source))));
                    return this;

                case CLEAR:
                    children.apply(ListChangeEvent.ofClear(children, event.oldRevision(), event.newRevision(), IList.ofAll(event.oldElements().map(elementMapper).map(this::source))));
                    return this;

                case RESET:
                    children.apply(ListChangeEvent.ofReset(children, event.oldRevision(), event.newRevision(), IList.ofAll(event.oldElements().map(elementMapper).map(this::source)), IList.ofAll(event.newElements().map(elementMapper).map(this::source))));
                    return this;

                case ORDER:
                    children.apply(ListChangeEvent.ofOrder(children, event.oldRevision(), event.newRevision(), event.newIndices()));
                    return this;

                case MOVE:
                    children.apply(ListChangeEvent.ofMove(children, event.oldRevision(), event.newRevision(), event.oldIndex(), event.newIndex(), event.length()));
                    return this;

                case REVERSE:
                    children.apply(ListChangeEvent.ofReverse(children, event.oldRevision(), event.newRevision()));
                    return this;

                case UPDATE_ELEMENT:
                    // When updateMapper is null, an update event is dropped and the children list
                    // is left unchanged.
                    if (updateMapper != null) {
                        final Update<SOURCE> originalUpdate = event.update();
                        final Update<E> newUpdate = updateMapper.apply(originalUpdate);
                        final Update<Node<E>> newNodeUpdate;
                        if (newUpdate instanceof Beamable) {
                            newNodeUpdate = (Update) BeamableNodeUpdate.of(newUpdate);
                        }
                        else {
                            newNodeUpdate = node -> newUpdate.apply(node.payload());
                        }
                        children.apply(ListChangeEvent.ofUpdateElement(children, event.oldRevision(), event.newRevision(), event.index(), newNodeUpdate));
                    }
                    return this;

                default:
                    // An unhandled event type raises ShouldNeverHappenException, which the catch
                    // below rethrows unchanged.
                    throw new ShouldNeverHappenException();
            }
        } catch (ShouldNeverHappenException e) {
            throw passThrough(e);
        }
    }

    @Override
    public WListSet<E> reset(@NotNull ObjectIterable<E> elements)
    {
        // Each element gets a node through source, so the children list is refilled with nodes
        // built from the given elements.
        children.reset(elements.map(this::source));
        return this;
    }

    @Override
    @NotNull
    public E extractAtReturningElement(int index)
    {
        // The removed child node is mapped back to its payload for the caller.
        return target(children.extractAtReturningElement(index));
    }

    @Override
    @NotNull
    public WListSet<E> extractAll(@NotNull ObjectIterable<? extends E> elements)
    {
        // Each element is matched to the child that already holds an equal payload, so the
        // children list receives its own node instances. For payloads [x, y], extracting [y, z]
        // passes the existing y child plus a new node for z.
        children.extractAll(elements.map(this::childNode));
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> extractAllAt(@NotNull IIntList indices)
    {
        // Positions in this view equal positions in the children list, so index-based operations
        // pass through unchanged.
        children.extractAllAt(indices);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> absentAll(@NotNull ObjectIterable<? extends E> elements)
    {
        // Elements are mapped to child nodes with childNode, as in extractAll.
        children.absentAll(elements.map(this::childNode));
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> extractIf(@NotNull Predicate<? super E> predicate)
    {
        // The predicate is tested on each child's payload, not on the node.
        children.extractIf(node -> predicate.test(target(node)));
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> move(int oldIndex, int newIndex, int length)
    {
        children.move(oldIndex, newIndex, length);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> sort(@NotNull Comparator<? super E> comparator)
    {
        // Nodes are ordered by comparing their payloads. For payloads [3, 1, 2] and natural order,
        // the children end up holding [1, 2, 3].
        children.sort((Node<E> a, Node<E> b) -> comparator.compare(target(a), target(b)));
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> reverse()
    {
        children.reverse();
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> trimToSize()
    {
        children.trimToSize();
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> clear()
    {
        children.clear();
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> order(@NotNull IIntList newIndices)
    {
        children.order(newIndices);
        return this;
    }

    /**
     * Registration goes through the superclass; the override only narrows the return type to
     * WListSet so calls can be chained.
     */
    @Override
    @NotNull
    public WListSet<E> onListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener)
    {
        super.onListWillChange(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> offListWillChange(@NotNull Consumer<ListChangeEvent<E>> listener)
    {
        super.offListWillChange(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> onInvalid(@NotNull InvalidationListener listener)
    {
        super.onInvalid(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> offInvalid(@NotNull InvalidationListener listener)
    {
        super.offInvalid(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> onListChanged(@NotNull Consumer<ListChangeEvent<E>> listener)
    {
        super.onListChanged(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<E> offListChanged(@NotNull Consumer<ListChangeEvent<E>> listener)
    {
        super.offListChanged(listener);
        return this;
    }

    @Override
    public WListSet<E> offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener)
    {
        // Removal is done by the predicate that ListChangeEventToSetChangeEventMapper builds from
        // the set listener, which selects the will-change listeners it matches.
        extractWillChangeListener(ListChangeEventToSetChangeEventMapper.predicate(listener));
        return this;
    }

    @Override
    public WListSet<E> offSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener)
    {
        // This does the same as offSetWillChange, but for changed listeners.
        extractChangedListener(ListChangeEventToSetChangeEventMapper.predicate(listener));
        return this;
    }

    // </editor-fold>

    // ===================================
    // <editor-fold desc="internal static utility methods">
    // ===================================

    // the child holding the payload, or a new node for a payload that no child holds
    private Node<E> childNode(E payload)
    {
        // Each call scans the children through indexOf, so extractAll or absentAll with k elements
        // over n children costs about k·n payload comparisons.
        final int index = indexOf(payload);
        return index < 0 ? source(payload) : children.get(index);
    }

    // returns the given exception unchanged so that it can be rethrown
    private static ShouldNeverHappenException passThrough(ShouldNeverHappenException e)
    {
        // Every catch block in this class rethrows through this method.
        return e;
    }

    // </editor-fold>
}
