/*
 * Read-only view of a tree whose nodes carry payloads of type E. Nodes can be looked up by
 * TreePath or by payload, and the tree offers iteration and listeners for changes and
 * invalidation. The default methods are built only on hasRoot() and root(), so an implementation
 * supplies the root and the lookups, and the traversal and comparison helpers follow from them.
 * of() wraps an existing root node in a Tree.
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

/**
 * A Tree is a collection of arbitrary depth. It always consists of {@link RNode RNodes}.
 */
public interface RTree<@NotNull E> extends BCollection {

    BeamInfo<RTree> BEAM_INFO = BeamInfo.ofInterface(RTree.class);


    static <@NotNull E> RTree<E> of(final @NotNull RNode<E> root) {
        // The cast requires the given root to be an internal Node, so any other RNode
        // implementation fails here with a ClassCastException.
        return new Tree<>((Node<E>)root);
    }


    boolean hasRoot();

    @NotNull
    RNode<E> root();

    @NotNull
    ROptional<RNode<E>> rootAsSolo();



    default @NotNull E payloadRoot() {
        return root().payload();
    }

    boolean contains(@NotNull TreePath path);

    boolean contains(@NotNull E payload);



    @NotNull
    RNode<E> node(@NotNull TreePath path);

    @Nullable
    RNode<E> nodeOrNull(@NotNull TreePath path);



    @NotNull
    RNode<E> node(@NotNull E payload);

    @Nullable
    RNode<E> nodeOrNull(@NotNull E payload);



    default ObjectIterable<RNode<E>> nodes(){
        // hasRoot() is checked first so that a tree without a root yields an empty iterable
        // instead of calling root(); otherwise the order is the root, then its descendants.
        return hasRoot() ? root().followedByDescendants() : ObjectIterable.of();
    }

    default ObjectIterable<E> payloads(){
        return hasRoot() ? root().payloadFollowedByDescendants() : ObjectIterable.of();
    }


    @NotNull
    default <S extends E> S payload(@NotNull TreePath path, Class<S> type) {
        E object = node(path).payload();

        // The test uses the payload's runtime class: a payload of a subclass passes when the type
        // asked for is its superclass, and Object.class accepts every payload.
        if (type.isAssignableFrom(object.getClass())) {
            //noinspection unchecked
            return (S) object;
        }

        throw new ClassCastException("could not cast " + object.getClass() + " to " + type);
    }


    /**
     * Deep equality is left entirely to the two roots, so both trees are expected to have one.
     */
    default boolean payloadEqualsDeeply(RTree<E> that) {
        return root().payloadEqualsDeeply(that.root());
    }


    // ----- Listeners -----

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

    private static ClassCastException passThrough(ClassCastException e) { return e; }
}
