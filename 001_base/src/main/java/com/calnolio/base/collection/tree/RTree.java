/*
 * Describes a read-only view of a tree of payloads with an optional root, lookups of nodes by tree
 * path or by payload, and listeners for tree changes and invalidation. The default methods build
 * on root(): nodes and payloads start at the root and add what its descendant iteration yields,
 * and a tree without a root yields empty iterables.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.collection.tree._internal.Node;
import com.calnolio.base.collection.tree._internal.Tree;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RTree<@NotNull E> extends BCollection {
    BeamInfo<RTree> BEAM_INFO = BeamInfo.ofInterface(RTree.class);

    static <@NotNull E> RTree<E> of(@NotNull RNode<E> node) {
        // The node is cast to the internal Node type, so any other RNode implementation throws
        // ClassCastException here.
        return new Tree<E>((Node<E>) node);
    }

    boolean hasRoot();

    @NotNull
    RNode<E> root();

    @NotNull
    ROptional<RNode<E>> rootAsSolo();

    @NotNull
    default E payloadRoot() {
        return root().payload();
    }

    boolean contains(@NotNull TreePath treePath);

    boolean contains(@NotNull E payload);

    @NotNull
    RNode<E> node(@NotNull TreePath treePath);

    @Nullable
    RNode<E> nodeOrNull(@NotNull TreePath treePath);

    @NotNull
    RNode<E> node(@NotNull E payload);

    @Nullable
    RNode<E> nodeOrNull(@NotNull E payload);

    default ObjectIterable<RNode<E>> nodes() {
        try {
            if (hasRoot()) {
                // The root comes first, followed by whatever root().followedByDescendants()
                // yields; the catch blocks here only rethrow through passThrough.
                return root().followedByDescendants();
            } else {
                return ObjectIterable.of();
            }
        } catch (ClassCastException e) {
            throw passThrough(e);
        }
    }

    default ObjectIterable<E> payloads() {
        try {
            if (hasRoot()) {
                return root().payloadFollowedByDescendants();
            } else {
                return ObjectIterable.of();
            }
        } catch (ClassCastException e) {
            throw passThrough(e);
        }
    }

    default @NotNull <S extends E> S payload(@NotNull TreePath treePath, Class<S> payloadType) {
        var payload = node(treePath).payload();
        try {
            // Checks the runtime class of the payload: with an Integer payload, Number.class
            // returns it cast to Number, while String.class throws ClassCastException naming both
            // classes.
            if (payloadType.isAssignableFrom(payload.getClass())) {
                @SuppressWarnings("unchecked")
                var castPayload = (S) payload;
                return castPayload;
            } else {
                throw new ClassCastException("could not cast " + payload.getClass() + " to " + payloadType);
            }
        } catch (ClassCastException e) {
            throw passThrough(e);
        }
    }

    default boolean payloadEqualsDeeply(RTree<E> tree) {
        // Compares from the two roots downwards, so both trees need a root.
        return root().payloadEqualsDeeply(tree.root());
    }

    @NotNull
    RTree<E> onTreeWillChange(@NotNull Consumer<TreeChangeEvent<E>> listener);

    @NotNull
    RTree<E> offTreeWillChange(@NotNull Consumer<TreeChangeEvent<E>> listener);

    @Override
    @NotNull
    RTree<E> onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    RTree<E> offInvalid(@NotNull InvalidationListener listener);

    @NotNull
    RTree<E> onTreeChanged(@NotNull Consumer<TreeChangeEvent<E>> listener);

    @NotNull
    RTree<E> offTreeChanged(@NotNull Consumer<TreeChangeEvent<E>> listener);

    @Override
    String toString();

    /** Returns the given exception unchanged. */
    private static ClassCastException passThrough(ClassCastException cause) {
        return cause;
    }
}
