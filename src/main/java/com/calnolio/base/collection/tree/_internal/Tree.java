/*
 * Holds a writable tree: a nullable root node plus a payloads map from each payload to its node,
 * which the nodes keep up to date through Node.replaceTree. The root is read and written through
 * txn_get and txn_set at slot baseFieldCount, so changes go through the superclass's field
 * machinery; payloads sits at the slot after it. Every change fires a will-change event before it
 * is made and a changed event after it, but only when change listeners exist; otherwise a single
 * invalidation is fired. apply replays a TreeChangeEvent from another tree, mapping the payloads,
 * and makes the replayed changes reuse that event's revision.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.collection.tree.TreeChangeEvent;
import com.calnolio.base.collection.tree.TreePath;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.collection.tree.WTree;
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

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Tree<@NotNull E> extends BeamableCollection<CustomBeamableCollectionChangeManager> implements WTree<E> {

    /**
     * Registers this class under WTree.BEAM_INFO; the constructors check the instance against it.
     */
    public static final BeamInfo<Tree> BEAM_INFO = BeamInfo.ofInternal(Tree.class, WTree.BEAM_INFO, 779, 4738);

    /**
     * Number of field slots the superclass uses. This class's slots follow it: root at
     * baseFieldCount and payloads at baseFieldCount + 1.
     */
    private static final int baseFieldCount = BeamableCollection._txn_staticFieldCount();

    /**
     * the root node, null if the tree is empty
     */
    private @Nullable Node<E> root;
    /**
     * all nodes of this tree by their payload, maintained by {@link Node#replaceTree(Tree)}
     */
    final WMap<E, Node<E>> payloads;
    /**
     * revision of the event being {@link #apply applied}, {@link Integer#MIN_VALUE} otherwise
     */
    private transient int appliedRevision = Integer.MIN_VALUE;
    /**
     * Created on first use by rootAsSolo and not stored with the tree's state.
     */
    private transient @Nullable WOptional<RNode<E>> rootSolo;

    public Tree() {
        payloads = WMap.of();
        BEAM_INFO.validate(this);
    }

    public Tree(@NotNull Node<E> root) {
        this();
        // The node leaves its old parent or old tree first, so that it belongs to only one place
        // when it becomes this root.
        detach(root);
        this.root = root;
        // Hooks the node into this tree, which also registers the nodes in payloads.
        root.replaceTree(this);
    }

    /**
     * Reads in the same order writeTo writes: the base state, then the nullable root, then the
     * payloads map with readers[0] for its keys and nodes as values.
     */
    public Tree(@NotNull BeamableObjectReader reader, GenericReader<?>[] readers) throws IOException {
        super(reader);
        final ValueReader stateReader = reader.position("root");
        root = stateReader.readNullable(nodeReader -> nodeReader.readBeamable(Node.class, readers));
        payloads = stateReader.readBeamable(WMap.class, readers[0], nodeReader -> nodeReader.readBeamable(Node.class, readers));
        reader.validate(this, BEAM_INFO);
    }

    static void writeTo(Tree<?> tree, ValueWriter writer, GenericWriter<?>[] writers) throws IOException {
        // Base state first, then root (which may be null), then payloads; changing this order
        // breaks the reader constructor.
        $write(tree, writer);
        writer.writeBeamable(tree.rootOrNull(), writers)
        .writeBeamable(tree.payloads, writers[0], (nodeWriter, node) -> nodeWriter.writeBeamable((Node<?>) node, writers));
    }

    protected static int _txn_staticFieldCount() {
        // 2 covers root and payloads, placed after the superclass's own slots.
        return 2 + baseFieldCount;
    }

    @Override
    public Object _getFieldValue(int propertyIndex) {
        // Indices below baseFieldCount belong to the superclass; the rest are offset. Example:
        // with a base count of 3, index 3 is root and index 4 is payloads.
        if (propertyIndex < baseFieldCount) {
            return super._getFieldValue(propertyIndex);
        }
        switch (propertyIndex - baseFieldCount) {
            case 0 : return root;
            case 1 : return payloads;
            default : throw new IllegalStateException("unknown field index '" + propertyIndex + "' in " + getClass());
        }
    }

    @Override
    public void _setFieldValue(int propertyIndex, Object value) {
        if (propertyIndex < baseFieldCount) {
            super._setFieldValue(propertyIndex, value);
        } else {
            switch (propertyIndex - baseFieldCount) {
                case 0 : //noinspection unchecked
                    this.root = (Node<E>) value; break;
                // payloads is final, so only root can be set through this path.
                case 1 : throw new IllegalStateException("can't change final field 'payloads'");
                default : throw new IllegalStateException("unknown field index '" + propertyIndex + "' in " + getClass());
            }
        }
    }

    /**
     * Reads through txn_get at the root's slot rather than the plain field, so it sees the same
     * value that reset writes with txn_set.
     */
    private @Nullable Node<E> rootOrNull() {
        //noinspection unchecked
        return (Node<E>) txn_get(baseFieldCount);
    }

    @Override
    public boolean hasRoot() {
        return rootOrNull() != null;
    }

    @Override
    public @NotNull WNode<E> root() {
        final Node<E> node = rootOrNull();
        if (node == null) {
            throw new NoSuchElementException("tree has no root");
        }
        return node;
    }

    @Override
    public @NotNull WOptional<RNode<E>> rootAsSolo() {
        // Built once, bound to an ROptional that computes rootOrNull with this tree as its
        // dependency, so it follows later resets.
        if (rootSolo == null) {
            rootSolo = WOptional.<RNode<E>>of().bindTo(ROptional.of(this::rootOrNull, this));
        }
        return rootSolo;
    }

    @Override
    public boolean contains(@NotNull TreePath path) {
        return nodeOrNull(path) != null;
    }

    @Override
    public boolean contains(@NotNull E payload) {
        return payloads.containsKey(payload);
    }

    @Override
    public @NotNull WNode<E> node(@NotNull TreePath path) {
        final WNode<E> node = nodeOrNull(path);
        if (node == null) {
            throw new NoSuchElementException("no node at " + path);
        }
        return node;
    }

    @Override
    public @Nullable WNode<E> nodeOrNull(@NotNull TreePath path) {
        final Node<E> node = rootOrNull();
        // An empty path yields null even when a root exists; otherwise Node.nodeAtPath walks down
        // from the root.
        return node == null || path.isEmpty() ? null : Node.nodeAtPath(node, path, 1);
    }

    @Override
    public @NotNull WNode<E> node(@NotNull E payload) {
        // A missing payload is handled however WMap.get handles a missing key; nodeOrNull below
        // returns null instead.
        return payloads.get(payload);
    }

    @Override
    public @Nullable WNode<E> nodeOrNull(@NotNull E payload) {
        return payloads.getOrNull(payload);
    }

    @Override
    public @NotNull WTree<E> reset(@Nullable WNode<E> node) {
        final Node<E> oldRoot = rootOrNull();
        // Setting the current root again, including null on an empty tree, fires nothing.
        if (node == oldRoot) {
            return this;
        }
        final Node<E> newRoot = (Node<E>) node;
        if (newRoot != null) {
            // Detaching first may fire events elsewhere: on the old parent's children, or on
            // another tree through its own reset(null).
            detach(newRoot);
        }
        TreeChangeEvent<E> event = null;
        // The event is built only when someone listens for changes; without it fireTreeChanged
        // sends an invalidation instead.
        if (hasChangeListeners()) {
            event = TreeChangeEvent.ofReset(this, revision(), nextRevision(), newRoot);
            fireWillChange(event);
        }
        // The order is: will-change, then unhook the old root, store the new root, hook the new
        // root, and finally changed. Listeners therefore see the old tree before the change and
        // the new tree after it.
        if (oldRoot != null) {
            oldRoot.replaceTree(null);
        }
        txn_set(newRoot, baseFieldCount);
        if (newRoot != null) {
            newRoot.replaceTree(this);
        }
        fireTreeChanged(event);
        return this;
    }

    /**
     * Takes the {@code node} out of its parent, or out of the tree it is the root of.
     */
    private static <E> void detach(@NotNull Node<E> node) {
        final Tree<E> oldTree = node.getTree();
        if (node.hasParent()) {
            node.extractFromParent();
        } else if (oldTree != null) {
            oldTree.reset(null);
        }
    }

    @Override
    public @NotNull WTree<E> update(WNode<E> node, @NotNull Update<RNode<E>> update) {
        // A non-root node is updated through its parent's children list, which fires its own
        // events. Only the root is handled here, with an empty path and index 0.
        if (node.hasParent()) {
            node.parent().children().updateAt(node.indexInParent(), update);
            return this;
        }
        TreeChangeEvent<E> event = null;
        if (hasChangeListeners()) {
            event = TreeChangeEvent.ofUpdatePayload(this, revision(), nextRevision(), TreePath.EMPTY, 0, update);
            fireWillChange(event);
        }
        update.apply(node);
        fireTreeChanged(event);
        return this;
    }

    @Override
    public <SOURCE> void apply(@NotNull TreeChangeEvent<SOURCE> event,
            @NotNull Function<? super SOURCE, E> mapValue, @NotNull Function<Update<RNode<SOURCE>>, Update<RNode<E>>> adaptUpdate) {
        // While set, nextRevision returns the source event's revision, so that changes replayed
        // here carry it. The finally block resets it even when a step throws.
        appliedRevision = event.newRevision();
        try {
            switch (event.type()) {
                case RESET: {
                    final WNode<SOURCE> newRoot = event.newRoot();
                    // The new root's payloads are mapped with mapValue before it becomes this
                    // tree's root.
                    reset(newRoot == null ? null : ((Node<SOURCE>) newRoot).mapPayload(mapValue));
                    return;
                }
                case UPDATE_PAYLOAD:
                    // Finds the node through the parent path plus the event index, and adapts the
                    // update to this tree's payload type.
                    update(node(event.pathToParent().treePathOf(event.index())), adaptUpdate.apply(event.update()));
                    return;
            }
            // The remaining types act on the children of the node at pathToParent, which is cast
            // to Branch.
            final Children<E> children = ((Branch<E>) node(event.pathToParent())).childNodes;
            switch (event.type()) {
                case INJECT_INTO_PARENT: children.injectAllAt(event.index(), newNodes(event, mapValue)); break;
                case RESET_WITHIN_PARENT: children.reset(newNodes(event, mapValue)); break;
                // A replacement carries exactly one new node, so first() is taken.
                case REPLACE_WITHIN_PARENT: children.replaceAtReturningOldElement(event.index(), newNodes(event, mapValue).first()); break;
                case EXTRACT_FROM_PARENT: children.extractAllAt(event.oldIndices()); break;
                case CLEAR_WITHIN_PARENT: children.clear(); break;
                case MOVE_WITHIN_PARENT: children.move(event.oldIndex(), event.newIndex(), event.length()); break;
                case REVERSE_WITHIN_PARENT: children.reverse(); break;
                case ORDER_WITHIN_PARENT: children.order(event.newIndices()); break;
            }
        } finally {
            appliedRevision = Integer.MIN_VALUE;
        }
    }

    /**
     * Nodes moved within the event's tree are moved within this tree, the other ones are copied.
     */
    private <SOURCE> IList<Node<E>> newNodes(TreeChangeEvent<SOURCE> event, Function<? super SOURCE, E> mapValue) {
        // The paths are read by position along with the new nodes. Example: when oldPaths.get(1)
        // is empty, node 1 is new and its payload is mapped; when it is not empty, the node
        // already at that path in this tree is reused, so it moves instead of being copied.
        final IList<TreePath> oldPaths = event.oldTreePathsOfNewNodes();
        return IList.ofAll(event.newNodes().mapWithIndex((i, node) -> oldPaths.get(i).isEmpty()
                ? ((Node<SOURCE>) node).mapPayload(mapValue)
                : (Node<E>) node(oldPaths.get(i))));
    }

    /**
     * @return the revision of the next change
     */
    int nextRevision() {
        // Outside apply, the next revision is calculated as usual.
        return appliedRevision != Integer.MIN_VALUE ? appliedRevision : calcNextRevision();
    }

    /**
     * Tells the listeners that the tree changed: the event if there is one, an invalidation otherwise.
     */
    void fireTreeChanged(@Nullable TreeChangeEvent<E> event) {
        if (event != null) {
            fireChanged(event);
        } else {
            // Without an event, listeners get only an invalidation carrying the next revision.
            fireInvalidated(nextRevision());
        }
    }

    @Override
    public @NotNull WTree<E> onTreeWillChange(@NotNull Consumer<TreeChangeEvent<E>> listener) {
        injectWillChangeListener(listener);
        return this;
    }

    @Override
    public @NotNull WTree<E> offTreeWillChange(@NotNull Consumer<TreeChangeEvent<E>> listener) {
        extractWillChangeListener(listener);
        return this;
    }

    @Override
    public @NotNull WTree<E> onInvalid(@NotNull InvalidationListener listener) {
        injectInvalidationListener(listener);
        return this;
    }

    @Override
    public @NotNull WTree<E> offInvalid(@NotNull InvalidationListener listener) {
        extractInvalidationListener(listener);
        return this;
    }

    @Override
    public @NotNull WTree<E> onTreeChanged(@NotNull Consumer<TreeChangeEvent<E>> listener) {
        injectChangedListener(listener);
        return this;
    }

    @Override
    public @NotNull WTree<E> offTreeChanged(@NotNull Consumer<TreeChangeEvent<E>> listener) {
        extractChangedListener(listener);
        return this;
    }

    @Override
    public CustomBeamableCollectionChangeManager o_changeManager(Objectbase objectbase) {
        return objectbase.customBeamableCollectionChangeManager();
    }

    @Override
    public int hashCode0() {
        // Only the root payload goes into the hash, so trees with equal roots but different
        // children share a hash; an empty tree hashes to 0.
        return hasRoot() ? root().payload().hashCode() : 0;
    }

    @Override
    public boolean equals0(@NotNull Object other) {
        if (!(other instanceof RTree)) {
            return false;
        }
        final RTree<E> that = (RTree<E>) other;
        // Two empty trees are equal, and an empty tree never equals a tree that has a root.
        return hasRoot() ? that.hasRoot() && payloadEqualsDeeply(that) : !that.hasRoot();
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public String toString() {
        // Shows the payloads as a list, with no tree structure.
        return IList.ofAll(payloads()).toString();
    }
}
