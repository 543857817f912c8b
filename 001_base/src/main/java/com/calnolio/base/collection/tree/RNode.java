/*
 * Describes a node of a tree and derives most navigation from a few abstract accessors:
 * parentAsSolo, children, indexInParent and payload. Upward walks such as root, ancestors and
 * isDescendantOf follow parent links. Downward queries default to a node with no descendants.
 * successor and predecessor step through a subtree in pre-order and its reverse, bounded by a
 * virtual root. The payload methods mirror the node methods by mapping each node to its payload,
 * and the try blocks only rethrow the caught exception unchanged through passThrough.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.tree._internal.AncestorsIterator;
import com.calnolio.base.collection.tree._internal.PredecessorsIterator;
import com.calnolio.base.collection.tree._internal.SuccessorsIterator;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.sugar.Checks;

import java.util.NoSuchElementException;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RNode<@NotNull E> extends Beamable {
    BeamInfo<RNode> BEAM_INFO = BeamInfo.ofInterface(RNode.class);

    boolean hasTree();

    default @NotNull RTree<E> tree() {
        var tree = treeOrNull();
        // Fails through Checks when the node belongs to no tree; treeOrNull tests for that without
        // failing.
        Checks.checkStateNotNull(tree);
        return tree;
    }

    @Nullable
    RTree<E> treeOrNull();

    default @NotNull TreePath treePath() {
        return TreePath.of(this);
    }

    default int level() {
        // The depth is the length of the path that TreePath builds from this node.
        return treePath().length();
    }

    boolean contains(@NotNull RelativeTreePath treePath);

    int indexInParent();

    boolean isLeaf();

    boolean isBranch();

    @NotNull
    RBranch<E> asBranch();

    @NotNull
    RLeaf<E> asLeaf();

    default boolean hasParent() {
        return parentAsSolo().isPresent();
    }

    default @NotNull RBranch<E> parent() {
        // For a root the optional is empty; hasParent or parentOrNull test for this without
        // calling get.
        return parentAsSolo().get();
    }

    default @Nullable RBranch<E> parentOrNull() {
        return parentAsSolo().getOrNull();
    }

    @NotNull
    ROptional<RBranch<E>> parentAsSolo();

    @NotNull
    RListSet<RNode<E>> children();

    default boolean isRoot() {
        try {
            return !hasParent();
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    default @NotNull RNode<E> root() {
        RNode<E> current = this;
        // Follows parent links up to the top, so the cost grows with the node's depth.
        while (current.hasParent()) {
            current = current.parent();
        }
        return current;
    }

    default @NotNull ObjectIterable<RNode<E>> ancestors() {
        try {
            // A root gets an empty iterable; otherwise each call to iterator starts a fresh
            // AncestorsIterator from this node, so the iterable can be walked more than once.
            if (hasParent()) {
                return new AbstractObjectIterable<>() {
                    @Override
                    public @NotNull ObjectIterator<RNode<E>> iterator() {
                        return new AncestorsIterator<>(RNode.this);
                    }
                };
            } else {
                return ObjectIterable.of();
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    default @NotNull ObjectIterable<RNode<E>> followedByAncestors() {
        try {
            if (hasParent()) {
                return this.ancestors().headedBy(this);
            } else {
                return ObjectIterable.of(this);
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    default @NotNull RNode<E> descendant(@NotNull RelativeTreePath treePath) {
        // The default treats the node as having no descendants: every path lookup throws
        // NoSuchElementException, and descendants() is empty.
        throw new NoSuchElementException();
    }

    default @NotNull ObjectIterable<RNode<E>> descendants() {
        return ObjectIterable.of();
    }

    default boolean isDescendantOf(RNode<E> node) {
        // Compares by identity, so a different node with an equal payload does not count as an
        // ancestor.
        return this.ancestors().anyMatch(ancestor -> ancestor == node);
    }

    default boolean isChildOf(RNode<E> node) {
        // Delegates to node.isParentOf(this), so membership in node's children decides.
        return node.isParentOf(this);
    }

    default boolean isAncestorOf(RNode<E> node) {
        return node.isDescendantOf(this);
    }

    default boolean isParentOf(RNode<E> node) {
        return this.children().contains(node);
    }

    /** This node followed by its descendants; a node without children yields only itself. */
    default @NotNull ObjectIterable<RNode<E>> followedByDescendants() {
        try {
            if (children().isEmpty()) {
                return ObjectIterable.of(this);
            } else {
                return this.descendants().headedBy(this);
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    /** The next node: the first child (if there is one and diveIntoChildren holds), otherwise
     * the next sibling to the right, walking upwards until virtualRoot if there is none. */
    default @Nullable RNode<E> successor(RNode<E> virtualRoot, Predicate<RNode<E>> diveIntoChildren) {
        // virtualRoot must be this node or one of its ancestors; the check runs only when
        // assertions are enabled.
        assert this.followedByAncestors().anyMatch(ancestor -> ancestor == virtualRoot);

        // Pre-order step: descend into the first child when diving is allowed.
        if (this.children().isPresent() && diveIntoChildren.test(this)) {
            return this.children().first();
        }
        RNode<E> current = this;

        // Climb until a right sibling is found, stopping at virtualRoot so the walk never leaves
        // its subtree. Example with root A, children B and C, and D below B: D has no children and
        // is B's only child, so the loop moves to B, whose index 0 is below 1 and yields C; for C
        // the loop reaches A, which is virtualRoot, and returns null.
        while (current != virtualRoot && current.hasParent()) {
            var parent = current.parent();
            var indexInParent = current.indexInParent();
            var siblings = parent.children();
            if (indexInParent < siblings.size() - 1) {
                return siblings.get(indexInParent + 1);
            }
            current = parent;
        }
        // null marks the end of the subtree; virtualRoot itself is never returned as a successor.
        return null;
    }

    /**
     * Lazily iterates the successors of this node within the subtree of {@code virtualRoot}.
     */
    default @NotNull ObjectIterable<RNode<E>> successors(RNode<E> virtualRoot, Predicate<RNode<E>> diveIntoChildren,
            boolean recursive) {
        return new AbstractObjectIterable<>() {
            @Override
            public @NotNull ObjectIterator<RNode<E>> iterator() {
                // Each iterator call builds a new SuccessorsIterator with the same arguments, so
                // the iterable can be traversed more than once.
                return new SuccessorsIterator<>(RNode.this, virtualRoot, diveIntoChildren, recursive);
            }
        };
    }

    /** The previous node: the last descendant (descending while diveIntoChildren holds) of the
     * sibling to the left, otherwise the immediate parent. */
    default @Nullable RNode<E> predecessor(RNode<E> virtualRoot, Predicate<RNode<E>> diveIntoChildren) {
        assert this.followedByAncestors().anyMatch(ancestor -> ancestor == virtualRoot);

        RNode<E> current = this;

        // Only one step is taken, and virtualRoot or a parentless node has no predecessor. With
        // the tree A(B(D), C): for C the left sibling B is taken and, while diving is allowed, its
        // last child D is returned; for B, at index 0, the parent A is returned even when A is
        // virtualRoot.
        if (current != virtualRoot && current.hasParent()) {
            var parent = current.parent();
            var indexInParent = current.indexInParent();
            var siblings = parent.children();

            if (indexInParent > 0) {
                var predecessor = siblings.get(indexInParent - 1);
                // Repeatedly takes the last child, reaching the deepest last node of the left
                // sibling's subtree.
                while (predecessor.children().isPresent() && diveIntoChildren.test(predecessor)) {
                    predecessor = predecessor.children().last();
                }
                return predecessor;
            } else {
                return parent;
            }
        }
        return null;
    }

    /** See {@link RNode#successors}, this is its dual. */
    default @NotNull ObjectIterable<RNode<E>> predecessors(RNode<E> virtualRoot, Predicate<RNode<E>> diveIntoChildren,
            boolean recursive) {
        return new AbstractObjectIterable<>() {
            @Override
            public @NotNull ObjectIterator<RNode<E>> iterator() {
                // Mirrors successors: each iterator call builds a fresh PredecessorsIterator.
                return new PredecessorsIterator<>(RNode.this, virtualRoot, diveIntoChildren, recursive);
            }
        };
    }

    @NotNull
    E payload();

    boolean payloadEquals(@NotNull RNode<E> node);

    boolean payloadEqualsDeeply(@NotNull RNode<E> node);

    default @NotNull E payloadParent() {
        // Goes through parent(), so on a root it fails the way parent() does.
        return parent().payload();
    }

    default @NotNull ObjectIterable<E> payloadChildren() {
        try {
            // Checking for children first returns an empty iterable for leaves instead of mapping
            // an empty list.
            if (children().isEmpty()) {
                return ObjectIterable.of();
            } else {
                return children().map(RNode::payload);
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    default @NotNull E payloadRoot() {
        return root().payload();
    }

    default @NotNull ObjectIterable<E> payloadAncestors() {
        // Maps ancestors() node by node, so a root yields no payloads.
        return this.ancestors().map(RNode::payload);
    }

    default @NotNull ObjectIterable<E> payloadFollowedByAncestors() {
        try {
            if (hasParent()) {
                // Mirrors followedByAncestors: the node's own payload comes first.
                return payloadAncestors().headedBy(payload());
            } else {
                return ObjectIterable.of(payload());
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    default @NotNull ObjectIterable<E> payloadDescendants() {
        try {
            if (children().isEmpty()) {
                return ObjectIterable.of();
            } else {
                // Leaves short-circuit to an empty iterable; other nodes map descendants(), which
                // stays empty unless a node overrides it.
                return descendants().map(RNode::payload);
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    /** This node's payload followed by the payloads of its descendants. */
    default @NotNull ObjectIterable<E> payloadFollowedByDescendants() {
        try {
            if (children().isEmpty()) {
                return ObjectIterable.of(payload());
            } else {
                return payloadDescendants().headedBy(payload());
            }
        } catch (NoSuchElementException e) {
            throw passThrough(e);
        }
    }

    /** Returns the given exception unchanged. */
    private static NoSuchElementException passThrough(NoSuchElementException cause) {
        return cause;
    }
}
