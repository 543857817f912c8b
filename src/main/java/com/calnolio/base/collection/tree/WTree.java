package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.solo.WOptional;
import com.calnolio.base.collection.tree._internal.Node;
import com.calnolio.base.collection.tree._internal.Tree;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree has one node as root.
 */
public interface WTree<E> extends RTree<E>, WCollection {

    static public <@NotNull E> WTree<E> of(@NotNull WNode<E> root) {
        return new Tree<>((Node) root);
    }

    static public <@NotNull E> WTree<E> ofPayload(@NotNull E rootPayload) {
        return of(WBranch.of(rootPayload));
    }

    static public <@NotNull E> WTree<E> of() {
        return new Tree<>();
    }

    @NotNull @Override WNode<E> root();

    @NotNull @Override WOptional<RNode<E>> rootAsSolo();

    /**
     * @see #update(WNode, Update)
     */
    @NotNull WTree<E> reset(WNode<E> node);

    @NotNull @Override WNode<E> node(@NotNull TreePath treePath);

    /**
     * @return the node at the {@code treePath} in this tree, or null if there is none
     * @see RTree#node(TreePath)
     * @see #node(TreePath)
     */
    @Nullable @Override WNode<E> nodeOrNull(@NotNull TreePath treePath);

    @NotNull @Override WNode<E> node(@NotNull E payload);

    @Nullable @Override WNode<E> nodeOrNull(@NotNull E payload);

    /**
     * @return {@link #nodes()} cast to {@code WNode<E>} elements
     */
    default ObjectIterable<WNode<E>> wNodes() {
        return (ObjectIterable) nodes();
    }

    /**
     * Updates the {@code node}'s subtree.
     *
     * @return this
     */
    @NotNull WTree<E> update(WNode<E> node, @NotNull Update<RNode<E>> update);

    /**
     * {@link #apply(TreeChangeEvent, Function, Function) Applying} the event
     */
    default void apply(TreeChangeEvent<E> event) {
        apply(event, Function.identity(), Function.identity());
    }

    /**
     * Executes the event as if it were originally received by this working tree.
     *
     * @param mapValue maps a payload of the event's source to a payload of this tree
     * @param adaptUpdate adapts an update of the event's source to this tree
     */
    <SOURCE> void apply(@NotNull TreeChangeEvent<SOURCE> event,
            @NotNull Function<? super SOURCE, E> mapValue, @NotNull Function<Update<RNode<SOURCE>>, Update<RNode<E>>> adaptUpdate);

    //---------------------------------------------------------------------------------------------

    @NotNull @Override WTree<E> onTreeWillChange(@NotNull Consumer<TreeChangeEvent<E>> listener);

    @NotNull @Override WTree<E> offTreeWillChange(@NotNull Consumer<TreeChangeEvent<E>> listener);

    //---------------------------------------------------------------------------------------------

    @NotNull @Override WTree<E> onInvalid(@NotNull InvalidationListener listener);

    @NotNull @Override WTree<E> offInvalid(@NotNull InvalidationListener listener);

    //---------------------------------------------------------------------------------------------

    @NotNull @Override WTree<E> onTreeChanged(@NotNull Consumer<TreeChangeEvent<E>> listener);

    @NotNull @Override WTree<E> offTreeChanged(@NotNull Consumer<TreeChangeEvent<E>> listener);

    //---------------------------------------------------------------------------------------------

    BeamInfo<WTree> BEAM_INFO = BeamInfo.ofExported(WTree.class, 779, 52);

}
