/*
 * A read-only tree node carrying a payload, with most navigation derived from three abstract
 * members: parentAsSolo, children and indexInParent. Root lookup, the ancestor tests and the
 * pre-order successor and predecessor steps walk parent links and sibling lists from those, while
 * the iterable forms create a fresh iterator, started at this node, each time they are iterated.
 * The payload shortcuts apply the same navigation and map the nodes to their payloads. Here
 * descendant always throws and descendants is empty.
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

    boolean hasTree();

    default @NotNull RTree<E> tree() {
        @Nullable RTree<E> tree = treeOrNull();
        Checks.checkStateNotNull(tree);
        return tree;
    }

    @Nullable RTree<E> treeOrNull();

    default @NotNull TreePath treePath() {
        return TreePath.of(this);
    }

    default int level() {
        return treePath().length();
    }

    boolean contains(@NotNull RelativeTreePath relativePath);

    int indexInParent();

    boolean isLeaf();
    boolean isBranch();

    @NotNull RBranch<E> asBranch();
    @NotNull RLeaf<E> asLeaf();

    default boolean hasParent() {
        return parentAsSolo().isPresent();
    }

    default @NotNull RBranch<E> parent() {
        return parentAsSolo().get();
    }

    default @Nullable RBranch<E> parentOrNull() {
        return parentAsSolo().getOrNull();
    }

    @NotNull ROptional<RBranch<E>> parentAsSolo();

    @NotNull RListSet<RNode<E>> children();

    default boolean isRoot() {
        return !hasParent();
    }

    /**
     * Follows parent links until a node has none; a root returns itself.
     */
    default @NotNull RNode<E> root() {
        RNode<E> cursor = this;
        while (cursor.hasParent()) {
            cursor = cursor.parent();
        }
        return cursor;
    }

    default @NotNull ObjectIterable<RNode<E>> ancestors() {
        // A root gets an empty iterable without any iterator; otherwise each iteration starts a
        // new AncestorsIterator at this node, so the result can be traversed more than once.
        if (!hasParent()) {
            return ObjectIterable.of();
        }
        return new AbstractObjectIterable<RNode<E>>() {
            @NotNull
            @Override
            public ObjectIterator<RNode<E>> iterator() {
                return new AncestorsIterator<>(RNode.this);
            }
        };
    }

    default @NotNull ObjectIterable<RNode<E>> followedByAncestors() {
        if (!hasParent()) {
            return ObjectIterable.of(this);
        }
        return ancestors().headedBy(this);
    }

    /**
     * Every relative path, even an empty one, throws here.
     */
    default @NotNull RNode<E> descendant(@NotNull RelativeTreePath relativePath) {
        throw new NoSuchElementException();
    }

    default @NotNull ObjectIterable<RNode<E>> descendants() {
        return ObjectIterable.of();
    }

    default boolean isDescendantOf(RNode<E> that) {
        // Compares by identity against the ancestors only, so a node is never its own descendant.
        return this.ancestors().anyMatch(it -> it == that);
    }

    default boolean isChildOf(RNode<E> that) {
        // Swaps the arguments and defers to isParentOf, which searches the other node's children.
        return that.isParentOf(this);
    }

    default boolean isAncestorOf(RNode<E> that) {
        return that.isDescendantOf(this);
    }

    default boolean isParentOf(RNode<E> that) {
        return this.children().contains(that);
    }

    default @NotNull ObjectIterable<RNode<E>> followedByDescendants() {
        // A node without children yields just itself.
        if (children().isEmpty()) {
            return ObjectIterable.of(this);
        }
        return descendants().headedBy(this);
    }

    /**
     * Next node in pre-order within virtualRoot's subtree: the first child if stepInto accepts
     * this node, else the next sibling of this node or of the nearest ancestor below virtualRoot,
     * else null. With R holding A(A1, A2) and B: A1 gives A2; A2 is last, so it climbs to A, whose
     * next sibling is B; B climbs to R, which is virtualRoot, so null.
     */
    default @Nullable RNode<E> successor(RNode<E> virtualRoot, Predicate<RNode<E>> stepInto) {
        // virtualRoot must be this node or one of its ancestors; this is checked only when
        // assertions are enabled.
        assert followedByAncestors().anyMatch(it -> it == virtualRoot);
        RNode<E> cursor = this;
        if (children().isPresent() && stepInto.test(cursor)) {
            return children().first();
        }
        do {
            // Tested before any sibling lookup, so the walk never leaves virtualRoot's subtree
            // through virtualRoot's own siblings.
            if (cursor == virtualRoot || !cursor.hasParent()) {
                return null;
            }
            RBranch<E> parent = cursor.parent();
            int index = cursor.indexInParent();
            RListSet<RNode<E>> sibblings = parent.children();
            if (index < sibblings.size() - 1) { // down to next sibbling
                return sibblings.get(index + 1);
            }
            // -- up to the first parent that has a successor:
            cursor = parent;
        } while (true);
    }

    /**
     * Each iteration builds a new SuccessorsIterator from this node with the same bound, predicate
     * and cyclic flag.
     */
    default @NotNull ObjectIterable<RNode<E>> successors
                (RNode<E> virtualRoot, Predicate<RNode<E>> diveIntoChildren, boolean cyclic) {
        return new AbstractObjectIterable<RNode<E>>() {
            @NotNull @Override public ObjectIterator<RNode<E>> iterator() {
                return new SuccessorsIterator<>(RNode.this, virtualRoot, diveIntoChildren, cyclic);
            }
        };
    }

    /**
     * Previous node in pre-order: the previous sibling, descended through last children while
     * stepInto accepts, or else the parent. In the same tree B gives A, then A's last child A2, a
     * leaf, so A2; A1 is a first child and gives A; A gives R, so virtualRoot itself can be
     * returned, and R gives null.
     */
    default @Nullable RNode<E> predecessor(RNode<E> virtualRoot, Predicate<RNode<E>> stepInto) {
        assert followedByAncestors().anyMatch(it -> it == virtualRoot);
        RNode<E> cursor = this;
        if (cursor == virtualRoot || !cursor.hasParent()) {
            return null;
        }
        RBranch<E> parent = cursor.parent();
        int index = cursor.indexInParent();
        RListSet<RNode<E>> sibblings = parent.children();
        if (index > 0) { // (not) first sibbling
            cursor = sibblings.get(index - 1);
            // last child repeatedly, else return cursor
            while (cursor.children().isPresent() && stepInto.test(cursor)) {
                cursor = cursor.children().last();
            }
            return cursor;
        }
        return parent;
    }

    default @NotNull ObjectIterable<RNode<E>> predecessors
        (RNode<E> virtualRoot, Predicate<RNode<E>> diveIntoChildren, boolean cyclic) {
        return new AbstractObjectIterable<RNode<E>>() {
            @NotNull @Override public ObjectIterator<RNode<E>> iterator() {
                return new PredecessorsIterator<>(RNode.this, virtualRoot, diveIntoChildren, cyclic);
            }
        };
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Payload shortcuts
    // -----------------------------------------------------------------------------------------------------------------

    @NotNull E payload();
    boolean payloadEquals(@NotNull RNode<E> that);
    boolean payloadEqualsDeeply(@NotNull RNode<E> that);

    default @NotNull E payloadParent() {
        return parent().payload();
    }

    default @NotNull ObjectIterable<E> payloadChildren() {
        // A leaf returns an empty iterable directly instead of mapping an empty child list.
        if (children().isEmpty()) {
            return ObjectIterable.of();
        }
        return children().map(RNode::payload);
    }

    default @NotNull E payloadRoot() {
        return root().payload();
    }

    default @NotNull ObjectIterable<E> payloadAncestors() {
        return ancestors().map(RNode::payload);
    }

    default @NotNull ObjectIterable<E> payloadFollowedByAncestors() {
        if (!hasParent()) {
            return ObjectIterable.of(payload());
        }
        return payloadAncestors().headedBy(payload());
    }

    default @NotNull ObjectIterable<E> payloadDescendants() {
        if (children().isEmpty()) {
            return ObjectIterable.of();
        }
        return descendants().map(RNode::payload);
    }

    default @NotNull ObjectIterable<E> payloadFollowedByDescendants() {
        if (children().isEmpty()) {
            return ObjectIterable.of(payload());
        }
        return payloadDescendants().headedBy(payload());
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Beaming
    // -----------------------------------------------------------------------------------------------------------------

    BeamInfo<RNode> BEAM_INFO = BeamInfo.ofInterface(RNode.class);

}
