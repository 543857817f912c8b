/*
 * Writable node view that narrows the read-only node's navigation results to writable types by
 * casting what the inherited methods return, and adds two mutations: detaching from the parent and
 * applying an update through whichever owner the node has. Casts to raw ObjectIterable or
 * ROptional check no elements, so a non-writable element would fail only where it is later used as
 * a WNode.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WNode<@NotNull E> extends RNode<E> {

    @NotNull @Override default WBranch<E> parent() {
        // The cast throws ClassCastException if the inherited parent is not a WBranch.
        return (WBranch<E>) RNode.super.parent();
    }

    @Nullable @Override default WBranch<E> parentOrNull() {
        return wParentAsSolo().getOrNull();
    }

    @NotNull default ROptional<WBranch<E>> wParentAsSolo() {
        // The raw cast returns the same optional object that parentAsSolo gives, so parentOrNull
        // reads that object directly.
        return (ROptional) parentAsSolo();
    }

    @NotNull @Override WBranch<E> asBranch();

    @NotNull @Override WLeaf<E> asLeaf();

    @Nullable @Override WTree<E> treeOrNull();

    @NotNull @Override default WTree<E> tree() {
        return (WTree<E>) RNode.super.tree();
    }

    /**
     * @return {@link #ancestors()} cast to {@code WNode<E>} elements
     */
    @NotNull default ObjectIterable<WNode<E>> wAncestors() {
        return (ObjectIterable) ancestors();
    }

    /**
     * @return {@link #followedByAncestors()} cast to {@code WNode<E>} elements
     */
    @NotNull default ObjectIterable<WNode<E>> wFollowedByAncestors() {
        return (ObjectIterable) followedByAncestors();
    }

    /**
     * @return {@link #descendants()} cast to {@code WNode<E>} elements
     */
    @NotNull default ObjectIterable<WNode<E>> wDescendants() {
        return (ObjectIterable) descendants();
    }

    /**
     * @return {@link #followedByDescendants()} cast to {@code WNode<E>} elements
     */
    @NotNull default ObjectIterable<WNode<E>> wFollowedByDescendants() {
        return (ObjectIterable) followedByDescendants();
    }

    @Nullable @Override default WNode<E> successor(RNode<E> root, Predicate<RNode<E>> stepInto) {
        return (WNode<E>) RNode.super.successor(root, stepInto);
    }

    @NotNull default ObjectIterable<WNode<E>> wSuccessors(RNode<E> root, Predicate<RNode<E>> after, boolean cyclic) {
        return (ObjectIterable) successors(root, after, cyclic);
    }

    @Nullable @Override default WNode<E> predecessor(RNode<E> root, Predicate<RNode<E>> stepInto) {
        return (WNode<E>) RNode.super.predecessor(root, stepInto);
    }

    @NotNull default ObjectIterable<WNode<E>> wPredecessors(RNode<E> root, Predicate<RNode<E>> after, boolean cyclic) {
        return (ObjectIterable) predecessors(root, after, cyclic);
    }

    default void extractFromParent() {
        // Removal goes through the parent's children list, so that list's extract rules decide
        // what happens.
        parent().children().extract(this);
    }

    default WNode<E> update(Update<RNode<E>> update) {
        // The tree is checked before the parent, so a node that has both is updated through
        // tree().update.
        if (hasTree()) {
            tree().update(this, update);
        } else if (hasParent()) {
            // A node with a parent but no tree is updated through its parent's children list.
            parent().children().update(this, update);
        } else {
            // A detached node gets the update applied to itself directly.
            update.apply(this);
        }
        // Every branch returns this, so calls can be chained.
        return this;
    }

    //---------------------------------------------------------------------------------------------

    BeamInfo<WNode> BEAM_INFO = BeamInfo.ofInterface(WNode.class);

}
