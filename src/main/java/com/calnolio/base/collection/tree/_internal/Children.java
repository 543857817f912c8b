/*
 * Keeps the ordered child nodes of one Branch and makes each node carry its own parent and index,
 * so the list and the nodes never disagree. Public mutators take the next revision and delegate to
 * private *AtRevision methods, while apply replays an external change at the revision it carries.
 * Each mutation runs the same sequence: validate, build and fire will-change events on this list
 * and then on the owning tree (each only when it has listeners), change the backing list, renumber
 * the affected nodes, then fire changed events in the same order. Nodes moved in from another
 * branch are detached from that branch as part of the same sequence. The class also supports beam
 * serialization through a reading constructor, writeTo and index-based field access.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.list._internal._object.ListImpl;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.listset._internal.ListChangeEventToSetChangeEventMapper;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WLinkedMap;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.tree.TreeChangeEvent;
import com.calnolio.base.collection.tree.TreePath;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.CustomBeamableCollectionChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.DuplicateElementException;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A list-set of nodes whose membership is tied to the owner branch: a node belongs here exactly
 * when its parent is the owner, and its stored index is its position in items.
 */
public final class Children<E> extends BeamableCollection<CustomBeamableCollectionChangeManager> implements WListSet<Node<E>> {

    /**
     * Serialization descriptor, set up in the static initializer and checked by every constructor
     * through validate.
     */
    public static final BeamInfo<Children> BEAM_INFO;
    /**
     * Number of fields the superclass claims; this class numbers its own fields after it.
     */
    private static final int baseFieldCount;
    /**
     * The branch whose children these are; fixed for the lifetime of the collection and used both
     * for tree lookups and for parent assignment.
     */
    private final Branch<E> owner;
    /**
     * Backing storage; only this class's private methods and the tree code that reaches into
     * childNodes.items change it directly, so parent and index stay in step with it.
     */
    private final WList<Node<E>> items;

    Children(@NotNull Branch<E> owner) {
        this.owner = owner;
        this.items = WList.of();
        BEAM_INFO.validate(this);
    }

    /**
     * Adopts a batch of fresh nodes as the initial children, numbering them 0, 1, 2… in iteration
     * order.
     */
    Children(@NotNull Branch<E> owner, @NotNull ObjectIterable<Node<E>> nodes) {
        this.owner = owner;
        this.items = WList.ofAll(nodes.mapWithIndex((i, node) -> {
            // A node that already sits in a tree or under a parent would end up with two owners,
            // so the whole construction fails instead.
            if(node.hasTree() || node.hasParent()) {
                throw new IllegalStateException("initial children must not have trees or parents");
            }
            node.setParent(owner);
            node.setIndex(i);
            return node;
        }));
        BEAM_INFO.validate(this);
    }

    <S> Children(@NotNull Branch<E> owner, @NotNull Children<S> other, @NotNull Function<? super S, E> mapper) {
        this.owner = owner;
        this.items = WList.of();
        IList<Node<E>> toInject = IList.ofAll(other.map(node ->{
            Node<E> newNode;
            if(node.isLeaf()) {
                newNode = new Leaf<>(mapper.apply(node.payload()));
            } else {
                newNode = new Branch<>((Branch<S>) node, mapper);
            }
            newNode.setParent(owner);
            // The copy keeps the source node's index, which matches its position because the
            // copies come out in the source's order.
            newNode.setIndex(node.getIndex());
            return newNode;
        }));
        // The copies are installed by applying one reset event onto the empty list, so items takes
        // the source's revision rather than starting fresh.
        items.apply(ListChangeEvent.ofReset(items, 0, other.revision(), IList.of(), toInject));
        BEAM_INFO.validate(this);
    }

    /**
     * Reading constructor: restores owner and the node list from the "owner" position of the
     * reader, then checks the result against BEAM_INFO.
     */
    Children(@NotNull BeamableObjectReader _reader, GenericReader<?>[] readers) throws IOException {
        super(_reader);
        ValueReader r = _reader.position("owner");
        owner = r.readBeamable(Branch.class, readers);
        items = r.readBeamable(WList.class, z -> z.readBeamable(Node.class, readers));
        _reader.validate(this, BEAM_INFO);
    }

    /**
     * Counterpart of the reading constructor; writes the inherited state first, then owner, then
     * each node, in the order the reader expects them.
     */
    static void writeTo(Children<?> _object, ValueWriter _writer, GenericWriter<?>[] writers) throws IOException {
        $write(_object, _writer);
        _writer.writeBeamable(_object.owner, writers).writeBeamable(_object.items, (ww, o) -> {
            ww.writeBeamable((Node<?>) o, writers);
        });
    }

    /**
     * Own fields sit after the inherited ones: with a base count of 3, index 3 is owner and index
     * 4 is items; anything past that is rejected.
     */
    public Object _getFieldValue(int idx) {
        if(idx < baseFieldCount) {
            return super._getFieldValue(idx);
        }
        switch(idx - baseFieldCount) {
        case 0: return owner;
        case 1: return items;
        }
        throw new IllegalStateException("unknown field index '" + idx + "' in " + getClass());
    }

    /**
     * Inherited fields are set by the superclass; this class's own fields are final and refuse to
     * be set through this path.
     */
    public void _setFieldValue(int idx, Object value) {
        if(idx < baseFieldCount) {
            super._setFieldValue(idx, value);
            return;
        }
        switch(idx - baseFieldCount) {
        case 0: throw new IllegalStateException("can't change final field 'owner'");
        case 1: throw new IllegalStateException("can't change final field 'value'");
        }
        throw new IllegalStateException("unknown field index '" + idx + "' in " + getClass());
    }

    public int size() {
        return items.size();
    }

    @Override
    @NotNull
    public Node<E> get(int idx) {
        return items.get(idx);
    }

    @Override
    public int indexOf(@NotNull Node<E> item) {
        // Runs in constant time, with no scan, because each node stores its parent and index; a
        // node whose parent is another branch, or none, yields -1.
        return item.parent.getOrNull() == owner ? item.getIndex() : -1;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> updateAt(int idx, @NotNull Update<Node<E>> update) {
        updateAtRevision(idx, update, calcNextRevision());
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> fireUpdatedAt(int idx, @NotNull Update<Node<E>> event) {
        Checks.checkIndex(idx, size());
        Objects.requireNonNull(event);
        ListChangeEvent<Node<E>> change = null;
        if(hasChangeListeners()) {
            // The list event is only built when someone listens; otherwise notifyChanged falls
            // back to an invalidation.
            change = ListChangeEvent.ofUpdateElement(this, revision(), calcNextRevision(), idx, event);
        }
        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                // The tree event addresses the change by the owner's path plus the child index;
                // the raw cast is needed because the update is typed on nodes while the tree event
                // expects payload updates.
                treeChange = TreeChangeEvent.ofUpdatePayload(tree, tree.revision(), tree.nextRevision(), owner.treePath(), idx, (Update) event);
            }
        }
        notifyChanged(change);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> injectAt(int idx, @NotNull Node<E> element) {
        // A single inject is a one-element batch, so it follows the same validation and
        // move-between-parents logic as injectAllAt.
        return injectAllAt(idx, ObjectIterable.of(element));
    }

    @Override
    @NotNull
    public WListSet<Node<E>> injectAllAt(int idx, @NotNull ObjectIterable<? extends Node<E>> elements) {
        injectOrResetAt(idx, elements, calcNextRevision(), true);
        return this;
    }

    @Override
    @NotNull
    public Node<E> replaceAtReturningOldElement(int idx, @NotNull Node<E> element) {
        // Returns the node that was at idx; if element is already there it is returned unchanged
        // and no events fire.
        return replaceAtRevision(idx, element, calcNextRevision());
    }

    @Override
    public WListSet<Node<E>> reset(@NotNull ObjectIterable<Node<E>> newElements) {
        // Reset replaces the whole content; index 0 only satisfies the bounds check, as resetting
        // ignores the position.
        injectOrResetAt(0, newElements, calcNextRevision(), false);
        return this;
    }

    @Override
    public <SOURCE> WListSet<Node<E>> apply(@NotNull ListChangeEvent<SOURCE> change, @NotNull Function<SOURCE, Node<E>> elementMapper, @Nullable Function<Update<SOURCE>, Update<Node<E>>> updateMapper) {
        switch(change.type()) {
        case INJECT: 
            injectOrResetAt(change.index(), change.newElements().map(elementMapper), change.newRevision(), true); break;

        case RESET:
            injectOrResetAt(0, change.newElements().map(elementMapper), change.newRevision(), false); break;

        case EXTRACT:
            extractAtRevision(change.oldIndices(), change.newRevision()); break;

        case REPLACE:
            // A replace event carries a single new element, hence first() after mapping.
            replaceAtRevision(change.index(), change.newElements().map(elementMapper).first(), change.newRevision()); break;

        case CLEAR:
            clearAtRevision(change.newRevision()); break;

        case MOVE:
            moveAtRevision(change.oldIndex(), change.newIndex(), change.length(), change.newRevision()); break;

        case REVERSE:
            reverseAtRevision(change.newRevision()); break;

        case ORDER:
            orderAtRevision(change.newIndices(), change.newRevision()); break;

        case UPDATE_ELEMENT:
            // Without an updateMapper, update events are skipped: the break runs whether or not
            // the update is applied.
            if(updateMapper != null) updateAtRevision(change.index(), updateMapper.apply(change.update()), change.newRevision()); break;

        default:
            throw new ShouldNeverHappenException();
        }
        return this;
    }

    @Override
    @NotNull
    public Node<E> extractAtReturningElement(int idx) {
        // The node is read before extraction because afterwards its index no longer refers to it
        // and its parent link is cleared.
        Node<E> removedElement = items.get(idx);
        extractAllAt(IIntList.of(idx));
        return removedElement;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> extractAllAt(@NotNull IIntList indices) {
        extractAtRevision(indices, calcNextRevision());
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> extractAll(@NotNull ObjectIterable<? extends Node<E>> elements) {
        // Converts the given nodes into positions via the list implementation and extracts those
        // positions; absentAll below does the same with the flag false.
        return extractAllAt(listImpl().prepareExtractAll(elements, true));
    }

    @Override
    @NotNull
    public WListSet<Node<E>> absentAll(@NotNull ObjectIterable<? extends Node<E>> elements) {
        return extractAllAt(listImpl().prepareExtractAll(elements, false));
    }

    @Override
    @NotNull
    public WListSet<Node<E>> extractIf(@NotNull Predicate<? super Node<E>> condition) {
        // Indices of matching nodes are collected first, then extracted in one batch so only one
        // event pair fires.
        return extractAllAt(listImpl().prepareAbsentIf(condition));
    }

    @Override
    @NotNull
    public WListSet<Node<E>> move(int fromIndex, int toIndex, int length) {
        moveAtRevision(fromIndex, toIndex, length, calcNextRevision());
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> sort(@NotNull Comparator<? super Node<E>> ordering) {
        // Sorting computes a new index sequence and hands it to order, so a sort fires order
        // events and renumbers like any reordering; lists of zero or one node are left as they
        // are.
        if(size() > 1) {
            ListImpl<?, Node<E>> l = listImpl();
            IIntList sortedIndices = l.prepareSort(ordering);
            order(sortedIndices);
        }
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> order(@NotNull IIntList newSequence) {
        orderAtRevision(newSequence, calcNextRevision());
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> reverse() {
        reverseAtRevision(calcNextRevision());
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> clear() {
        clearAtRevision(calcNextRevision());
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> trimToSize() {
        // Only affects the backing storage's capacity; no events, no revision change.
        items.trimToSize();
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> onListWillChange(@NotNull Consumer<ListChangeEvent<Node<E>>> listener) {
        injectWillChangeListener(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> offListWillChange(@NotNull Consumer<ListChangeEvent<Node<E>>> listener) {
        extractWillChangeListener(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> onListChanged(@NotNull Consumer<ListChangeEvent<Node<E>>> listener) {
        injectChangedListener(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> offListChanged(@NotNull Consumer<ListChangeEvent<Node<E>>> listener) {
        extractChangedListener(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> offSetWillChange(final @NotNull Consumer<SetChangeEvent<Node<E>>> listener) {
        // Set listeners are removed by predicate, matching list listeners whose wrapper
        // corresponds to the given set listener.
        extractWillChangeListenerByPredicate(ListChangeEventToSetChangeEventMapper.predicate(listener));
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> offSetChanged(final @NotNull Consumer<SetChangeEvent<Node<E>>> listener) {
        extractChangedListenerByPredicate(ListChangeEventToSetChangeEventMapper.predicate(listener));
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> onInvalid(@NotNull InvalidationListener listener) {
        injectInvalidationListener(listener);
        return this;
    }

    @Override
    @NotNull
    public WListSet<Node<E>> offInvalid(@NotNull InvalidationListener listener) {
        extractInvalidationListener(listener);
        return this;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public @NotNull String toString() {
        return items.toString();
    }

    @Override
    public CustomBeamableCollectionChangeManager o_changeManager(Objectbase objectbase) {
        // This collection's change manager is the custom one held by the objectbase.
        return objectbase.customBeamableCollectionChangeManager();
    }

    @Override
    public int hashCode0() {
        // Hash and equality are those of the backing node list, so two children collections
        // compare by their nodes in order.
        return items.hashCode();
    }

    @Override
    public boolean equals0(@NotNull Object other) {
        return items.equals(other);
    }

    /**
     * Returns null when the expected branch is the owner and an error message otherwise, for
     * callers that check consistency.
     */
    String checkChange(@NotNull Branch<?> expected) {
        return owner == expected ? null : "owner mismatch";
    }

    /**
     * Replaces the node at idx via an Update; parent and index are untouched because the position
     * and ownership don't change.
     */
    private void updateAtRevision(int idx, @NotNull Update<Node<E>> update, int newRevision) {
        Checks.checkIndex(idx, size());
        Objects.requireNonNull(update);
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            myChange = ListChangeEvent.ofUpdateElement(this, revision(), newRevision, idx, update);
            // Will-change fires before the tree's will-change and before items changes, so
            // listeners see the old state.
            fireWillChange(myChange);
        }
        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                treeChange = TreeChangeEvent.ofUpdatePayload(tree, tree.revision(), tree.nextRevision(), owner.treePath(), idx, (Update) update);
                tree.fireWillChange(treeChange);
            }
        }

        // perform the update with the underlying storage
        items.updateAt(idx, update);

        notifyChanged(myChange);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
    }

    /**
     * Shared engine for inject (insert elements at idx) and reset (replace everything with
     * elements), including taking nodes away from their current parents; idx may equal size to
     * append.
     */
    private void injectOrResetAt(int idx, @NotNull ObjectIterable<? extends Node<E>> newElements, int newRevision, boolean inject) {
        Checks.checkIndex(idx, size() + 1);
        IList<Node<E>> elements = IList.ofAll(newElements);
        // Injecting nothing is a no-op with no events, but a reset with no elements still runs and
        // empties the list.
        if(inject && elements.isEmpty()) {
            return;
        }
        // validate before proceeding
        validateChange(elements, inject);

        // separate the new child elements into two groups,
        // grouped by their source children collections
        WLinkedMap<Branch<E>, WList<Node<E>>> changingChildren = WLinkedMap.of();
        WLinkedMap<Branch<E>, WList<Node<E>>> empiricalParents = WLinkedMap.of();
        for(Node<E> n: elements) {
            if(n.hasParent()) {
                Tree<E> myTree = owner.getTree();
                // When the owner has no tree every parented node takes the second route, since
                // myTree is null.
                if (myTree != null && myTree == n.getTree()) {
                    // n is from the same tree, use the notify-before-move approach
                    changingChildren.presentReturningValue((Branch<E>) n.parent(), WList::of).inject(n);
                } else {
                    // n is from another tree, do the standard notification
                    empiricalParents.presentReturningValue((Branch<E>) n.parent(), WList::of).inject(n);
                }
            }
        }

        // fire the extract events on each source list
        WLinkedMap<Branch<E>, int[]> extractedIndices = WLinkedMap.of();
        WLinkedMap<Branch<E>, ListChangeEvent<Node<E>>> byParentListChanges = WLinkedMap.of();
        for(RMap.Entry<Branch<E>, WList<Node<E>>> affectedList: empiricalParents) {
            // Extracting through the old parent's public API removes and detaches these nodes
            // before any of this list's events fire.
            affectedList.key().children().extractAll(affectedList.value());
        }
        // indices are collected so we can update those lists themselves
        for(RMap.Entry<Branch<E>, WList<Node<E>>> affectedList: changingChildren) {
            Branch<E> sourceList = affectedList.key();
            RList<Node<E>> nodesExtracted = affectedList.value();
            // Old positions are collected and sorted ascending so stage 1 can extract them as a
            // batch and renumber from the smallest, e.g. nodes at 5 and 2 become [2, 5].
            int[] oldIndices = new int[nodesExtracted.size()];
            for(int i = 0; i < oldIndices.length; i++) {
                Node<E> n = nodesExtracted.get(i);
                oldIndices[i] = n.getIndex();
            }
            Arrays.sort(oldIndices);
            extractedIndices.inject(sourceList, oldIndices);
            // The owner's own list gets no separate extract event (this list's reset event covers
            // it), and a list without listeners needs none, but its indices are still recorded so
            // stage 1 removes the nodes.
            if(sourceList == owner || !sourceList.childNodes.hasChangeListeners()) {
                // no events for the case when it's all from the owner list
                continue;
            }
            // Each source list's extract event fires will-change now and is kept so stage 4 can
            // fire the matching changed event after the move.
            ListChangeEvent<Node<E>> extractChange = ListChangeEvent.ofExtract(sourceList.childNodes, sourceList.childNodes.revision(), sourceList.childNodes.calcNextRevision(), IIntList.of(oldIndices), IList.ofAll(nodesExtracted));
            sourceList.childNodes.fireWillChange(extractChange);
            byParentListChanges.inject(sourceList, extractChange);
        }

        // ### no return after this point ###
        // fire will-change events
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            // if in reset mode, add the formerly listened nodes as old value
            // and if in inject mode, we inject the new elements with no previous value
            if(inject) myChange = ListChangeEvent.ofInject(this, revision(), newRevision, idx, elements);
            else myChange = ListChangeEvent.ofReset(this, revision(), newRevision, IList.ofAll(this), elements);
            fireWillChange(myChange);
        }
        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                // Paths are taken before anything moves, so each records where the node came from;
                // nodes from outside this tree get TreePath.EMPTY.
                IList<TreePath> pathsOfChangingChildren = IList.ofAll(elements.map(n -> tree == n.getTree() ? n.treePath() : TreePath.EMPTY));
                if(inject) {
                    treeChange = TreeChangeEvent.ofInjectIntoParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), idx, (IList) elements, pathsOfChangingChildren);
                } else {
                    treeChange = TreeChangeEvent.ofResetWithinParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), (IList) IList.ofAll(this), (IList) elements, pathsOfChangingChildren);
                }
                tree.fireWillChange(treeChange);
            }
        }

        // start performing actual modifications, stage 1:
        // extract from old parents
        for(RMap.Entry<Branch<E>, int[]> entry: extractedIndices) {
            Branch<E> sourceList = entry.key();
            int[] removalIndices = entry.value();
            if(removalIndices.length == 1) {
                sourceList.childNodes.items.extractAt(removalIndices[0]);
            } else {
                sourceList.childNodes.items.extractAllAt(IIntList.of(removalIndices));
            }
            // update the indices of the elements of the source collection
            renumberFrom(sourceList.childNodes.items, removalIndices[0]);
        }

        // stage 2: assign new parents
        for(Node<E> n: elements) {
            // A node still under this owner is only possible when resetting with some of the
            // current children, since validation rejects injecting an own child.
            if(n.parent.getOrNull() == owner) {
                // already a child of this owner; only expected when resetting
                assert !inject;
                continue;
            }
            n.setParent(owner);
        }
        // stage 3: perform insertion
        if(inject) {
            items.injectAllAt(idx, elements);
        } else {
            // detach the nodes that are not part of the new content
            for(Node<E> n: items) {
                if(!elements.contains(n)) {
                    n.setParent((Branch<E>) null);
                    n.setIndex(-1);
                }
            }
            items.reset(elements);
        }
        // After an inject only positions from idx on shifted; after a reset every position is
        // renumbered from 0.
        renumberFrom(items, inject ? idx : 0);

        // stage 4: notify affected old parents of their change
        byParentListChanges.forEach(entry -> {
            Branch<E> sourceList = entry.key();
            ListChangeEvent<Node<E>> change = entry.value();
            sourceList.childNodes.notifyChanged(change);
        });

        // stage 5: notify own listeners
        notifyChanged(myChange);
        // The tree is looked up again here rather than reusing the reference read before the
        // modification.
        Tree<E> currentTree = owner.getTree();
        if (currentTree != null) {
            currentTree.fireTreeChanged(treeChange);
        }
    }

    /**
     * Replaces the node at idx with element, possibly taking element from another branch, and
     * returns the node that was replaced.
     */
    private Node<E> replaceAtRevision(int idx, Node<E> element, int newRevision) {
        // works like inject for a single element that takes the place of the old one

        Checks.checkIndex(idx, size() + 1);
        Node<E> oldElement = get(idx);
        if(element == oldElement) return element;

        // validate before proceeding
        validateChange(IList.of(element), true);

        // check whether the element is from the same tree
        Tree<E> myTree = owner.getTree();
        boolean isSameTree = myTree != null && myTree == element.getTree();

        // gather the old parent and the element's index in it
        Branch<E> empiricalParent = element.hasParent() ? (Branch<E>) element.parent() : null;
        // oldParent starts as element's current parent, so a same-tree element is later removed
        // from it even when that parent has no listeners.
        Branch<E> oldParent = empiricalParent;
        int replacementIndex = -1;
        ListChangeEvent<Node<E>> replacementParentEvent = null;
        if(element.hasParent()) {
            empiricalParent = (Branch<E>) element.parent();
            // A same-tree element keeps its old position for the raw extraction in step 1, and its
            // old parent's will-change fires only when that parent has listeners.
            if(isSameTree) {
                replacementIndex = element.getIndex();
                if(empiricalParent.childNodes.hasChangeListeners()) {
                    oldParent = empiricalParent;
                    replacementParentEvent = ListChangeEvent.ofExtract(oldParent.childNodes, oldParent.childNodes.revision(), oldParent.childNodes.calcNextRevision(), IIntList.of(replacementIndex), IList.of(element));
                    oldParent.childNodes.fireWillChange(replacementParentEvent);
                }
            } else {
                // An element from another tree, or when the owner has no tree, is taken out
                // through its parent's public extract right away, with that parent's own events.
                empiricalParent.children().extract(element);
            }
        }

        // fire will-change event with own listeners
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            myChange = ListChangeEvent.ofReplace(this, revision(), newRevision, idx, oldElement, element);
            fireWillChange(myChange);
        }

        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                // A same-tree element reports the path it came from so tree listeners can follow
                // the move; an outside element has no path here.
                TreePath pathOfChangingChild = isSameTree ? element.treePath() : TreePath.EMPTY;
                treeChange = TreeChangeEvent.ofReplaceWithinParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), idx, oldElement, element, pathOfChangingChild);
                tree.fireWillChange(treeChange);
            }
        }

        // perform actual modifications:
        // step 1: if element is from same tree, extract from old parent
        if(oldParent != null && isSameTree) {
            // Raw removal from the old parent's storage, then renumbering its later siblings; e.g.
            // removing index 2 of 5 renumbers the nodes now at 2 and 3.
            oldParent.childNodes.items.extractAt(replacementIndex);
            renumberFrom(oldParent.childNodes.items, replacementIndex);
        }
        // step 2: assign new parent
        element.setParent(owner);
        // The new node gets the old node's index, then the old node is detached with index -1 so
        // indexOf reports it as absent.
        element.setIndex(idx);
        items.replaceAt(idx, element);
        oldElement.setParent((Branch<E>) null);
        oldElement.setIndex(-1);
        // The old parent's changed event fires only if its will-change fired earlier, keeping each
        // pair matched.
        if(replacementParentEvent != null) {
            oldParent.childNodes.notifyChanged(replacementParentEvent);
        }
        // step 3: fire own events
        notifyChanged(myChange);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
        return oldElement;
    }

    /**
     * Removes the nodes at the given positions as one batch; an empty index list does nothing and
     * fires nothing.
     */
    private void extractAtRevision(@NotNull IIntList indices, int newRevision) {
        if(!indices.isPresent()) return;
        listImpl().checkIndices(indices);

        // first step: gather the values
        IList<Node<E>> extractedNodes;
        {
            int myLength = indices.size();
            IListBuilder<Node<E>> extractedListBuilder = IListBuilder.ofInitialCapacity(myLength);
            for(int i = 0; i < myLength; i++) {
                extractedListBuilder.inject(get(indices.get(i)));
            }
            extractedNodes = extractedListBuilder.build();
        }

        // fire will-change events
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            myChange = ListChangeEvent.ofExtract(this, revision(), newRevision, indices, extractedNodes);
            fireWillChange(myChange);
        }

        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                treeChange = TreeChangeEvent.ofExtractFromParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), indices, (IList) extractedNodes);
                tree.fireWillChange(treeChange);
            }
        }

        // extract from underlying list
        if(indices.size() == 1) {
            items.extractAt(indices.get(0));
        } else {
            items.extractAllAt(indices);
        }

        // detach extracted nodes
        extractedNodes.forEach(n -> {
            n.setParent((Branch<E>) null);
            n.setIndex(-1);
        });

        // renumber the remaining nodes
        renumberFrom(items, indices.get(0));

        // notify listeners
        notifyChanged(myChange);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
    }

    /**
     * Moves a run of length nodes from fromIndex to toIndex; arguments are checked first, and
     * equal positions return without any event.
     */
    private void moveAtRevision(int fromIndex, int toIndex, int length, int newRevision) {
        ListImpl<?, ?> p = listImpl();
        p.checkMove(fromIndex, toIndex, length);
        if(fromIndex == toIndex) return;

        // fire will-change events
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            myChange = ListChangeEvent.ofMove(this, revision(), newRevision, fromIndex, toIndex, length);
            fireWillChange(myChange);
        }

        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                treeChange = TreeChangeEvent.ofMoveWithinParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), fromIndex, toIndex, length);
                tree.fireWillChange(treeChange);
            }
        }

        // do the actual move
        items.move(fromIndex, toIndex, length);
        // Only positions from the smaller index on can change; e.g. moving 2 nodes from 4 to 1
        // leaves index 0 untouched and renumbers from 1.
        renumberFrom(items, Numerics.minOf(fromIndex, toIndex));

        // notify listeners
        notifyChanged(myChange);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
    }

    /**
     * Rearranges the nodes per newSequence; when the list implementation's prepareOrder returns
     * false nothing happens and no events fire.
     */
    private void orderAtRevision(@NotNull IIntList newSequence, int newRevision) {
        ListImpl<?, ?> p = listImpl();
        if(!p.prepareOrder(newSequence)) return;
        // fire will-change event
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            myChange = ListChangeEvent.ofOrder(this, revision(), newRevision, newSequence);
            fireWillChange(myChange);
        }

        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                treeChange = TreeChangeEvent.ofOrderWithinParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), newSequence);
                tree.fireWillChange(treeChange);
            }
        }
        // do the actual order
        items.order(newSequence);
        // Any node may land anywhere, so the whole list is renumbered.
        renumberFrom(items, 0);

        // notify listeners
        notifyChanged(myChange);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
    }

    /**
     * Lists with zero or one node are left alone, as reversing them changes nothing, and no events
     * fire.
     */
    private void reverseAtRevision(int newRevision) {
        if(size() <= 1) return;
        // fire will-change event
        ListChangeEvent<Node<E>> myChange = null;
        if(hasChangeListeners()) {
            myChange = ListChangeEvent.ofReverse(this, revision(), newRevision);
            fireWillChange(myChange);
        }

        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                treeChange = TreeChangeEvent.ofReverseWithinParent(tree, tree.revision(), tree.nextRevision(), owner.treePath());
                tree.fireWillChange(treeChange);
            }
        }
        // do the actual reverse
        items.reverse();
        // Every node changes position under a reverse, e.g. in 4 nodes index 0 becomes 3, so
        // renumbering starts at 0.
        renumberFrom(items, 0);

        // notify listeners
        notifyChanged(myChange);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
    }

    /**
     * Removes every child; an empty list returns at once without events.
     */
    private void clearAtRevision(int newRevision) {
        if(!isPresent()) {
            return;
        }
        // fire the will-change event
        ListChangeEvent<Node<E>> listCh = null;
        IList<Node<E>> extractedNodes = null;
        if(hasChangeListeners()) {
            // The snapshot of removed nodes is built only when some listener needs it and is
            // shared by the list and tree events.
            extractedNodes = IList.ofAll(this);
            listCh = ListChangeEvent.ofClear(this, revision(), newRevision, extractedNodes);
            fireWillChange(listCh);
        }
        TreeChangeEvent<E> treeChange = null;
        // notify the tree, if present
        Tree<E> tree = owner.getTree();
        if (tree != null) {
            if(tree.hasChangeListeners()) {
                if(extractedNodes == null) {
                    extractedNodes = IList.ofAll(this);
                }
                treeChange = TreeChangeEvent.ofClearWithinParent(tree, tree.revision(), tree.nextRevision(), owner.treePath(), (IList) extractedNodes);
                tree.fireWillChange(treeChange);
            }
        }
        // do the actual clear
        items.forEach(n -> {
            n.setParent((Branch<E>) null);
            n.setIndex(-1);
        });
        items.clear();

        // notify listeners
        notifyChanged(listCh);
        if (tree != null) {
            tree.fireTreeChanged(treeChange);
        }
    }

    @NotNull
    private ListImpl<?, Node<E>> listImpl() {
        // items is known to be backed by ListImpl, whose helpers do the index checks and the index
        // computation for sort, order and batch extraction.
        return (ListImpl<?, Node<E>>) items;
    }

    /**
     * Fires on the owner's childNodes; when no event was built because nobody listened, an
     * invalidation with a freshly calculated revision is fired instead, so invalidation listeners
     * still hear of every change.
     */
    private void notifyChanged(@Nullable ListChangeEvent<Node<E>> listCh) {
        final Children<E> childList = owner.childNodes;
        if(listCh != null) {
            childList.fireChanged(listCh);
        } else {
            childList.fireInvalidated(childList.calcNextRevision());
        }
    }

    /**
     * Writes each node's position into its stored index from the given position to the end,
     * keeping indexOf correct after the backing list shifts.
     */
    private static <E> void renumberFrom(WList<Node<E>> items, int index) {
        for(int i = index; i < items.size(); i++) {
            items.get(i).setIndex(i);
        }
    }

    /**
     * The owner decides whether the nodes may be injected or may form the new content; null means
     * accepted, duplicate-style reasons raise DuplicateElementException and every other reason
     * raises IllegalArgumentException, both named after the reason.
     */
    private void validateChange(RList<? extends Node<E>> elements, boolean senseInject) {
        WBranch.Reason error = senseInject ? owner.testInject(elements) : owner.testReset(elements);
        if(error == null) return;
        switch(error) {
        case CANNOT_INJECT_MY_CHILD:
        case CANNOT_INJECT_A_NODE_TWICE: throw new DuplicateElementException(error.name());
        default: throw new IllegalArgumentException(error.name());
        }
    }

    static {
        BEAM_INFO = BeamInfo.of(Children.class, 779, 3770);
        // Read once at class load so the own-field offsets used by _getFieldValue and
        // _setFieldValue stay fixed.
        baseFieldCount = BeamableCollection._txn_staticFieldCount();
    }
}
