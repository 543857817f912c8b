package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.tree._internal.TreeChangeEventImpl;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see RTree#onTreeChanged(java.util.function.Consumer) onEvent
 * @see RTree#onTreeWillChange(java.util.function.Consumer) onBeforeEvent
 * @see TreeChangeEvent#replicate() replicate
 * @see TreePath
 * @see RelativeTreePath
 */
public interface TreeChangeEvent<@NotNull E> extends ChangeEvent<RTree<E>, TreeChangeEventReplication<E>> {

    // ----- Factories -----
    
    static <E> TreeChangeEvent<E> ofReset(
            @NotNull RTree<E> source_,
            int          oldRevision,
            int          newRevision,
            @Nullable    WNode<E> root) {
        // Old nodes are not recorded for a reset. newNodes holds the new root, or is empty when
        // the tree is left without a root.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.RESET,
                TreePath.EMPTY,
                IIntList.of(),
                IList.of(),
                IList.of(),
                root == null ? IList.of() : IList.of(root),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofInjectIntoParent(
            @NotNull RTree<E> source_,
            int                  oldRevision,
            int                  newRevision,
            @NotNull TreePath    pathToParent,
            int                  injectIndex,
            @NotNull IList<RNode<E>> importedNodes,
            @NotNull IList<TreePath>                 treePathsOfImportedNodes) {
        // injectIndex is the single entry of the index list. importedNodes fill newNodes and their
        // paths fill the tree-path slot, while oldNodes stays empty.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.INJECT_INTO_PARENT,
                pathToParent,
                IIntList.of(injectIndex),
                treePathsOfImportedNodes,
                IList.of(),
                importedNodes,
                null);
    }

    static <E> TreeChangeEvent<E> ofResetWithinParent(
            @NotNull RTree<E> source_,
            int          oldRevision,
            int          newRevision,
            @NotNull TreePath pathToParent,
            @NotNull IList<RNode<E>> oldNodes,
            @NotNull IList<RNode<E>> newNodes,
            @NotNull IList<TreePath>                 newTreePaths) {
        // No indices, because the whole child list changes. Both old and new children are kept,
        // and newTreePaths pairs with newNodes.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.RESET_WITHIN_PARENT,
                pathToParent,
                IIntList.of(),
                newTreePaths,
                oldNodes,
                newNodes,
                null);
    }

    static <E> TreeChangeEvent<E> ofReplaceWithinParent(
            @NotNull RTree<E> source_,
            int                  oldRevision,
            int                  newRevision,
            @NotNull TreePath    pathToParent,
            int                  index,
            @NotNull RNode<E>    oldNode,
            @NotNull RNode<E>    newNode,
            @NotNull TreePath    treePathForNewNode) {
        // Each list holds exactly one entry: the index, the node's path, the old node and the new
        // node.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.REPLACE_WITHIN_PARENT,
                pathToParent,
                IIntList.of(index),
                IList.of(treePathForNewNode),
                IList.of(oldNode),
                IList.of(newNode),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofExtractFromParent(
            @NotNull RTree<E> source_,
            int          oldRevision,
            int          newRevision,
            TreePath     pathToParent,
            IIntList     indices,
            @NotNull IList<RNode<E>>     removedNodes) {
        // indices is passed through unchanged, so its order and its pairing with removedNodes are
        // set by the caller.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.EXTRACT_FROM_PARENT,
                pathToParent,
                indices,
                IList.of(),
                removedNodes,
                IList.of(),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofMoveWithinParent(
            @NotNull RTree<E> source_,
            int          oldRevision,
            int          newRevision,
            TreePath     pathToParent,
            int   fromIndex,
            int   toIndex,
            int   length) {
        // The three values are packed in this order: from, to, length. Moving 2 nodes from 1 to 4
        // stores [1, 4, 2], so readers depend on that order.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.MOVE_WITHIN_PARENT,
                pathToParent,
                IIntList.of(fromIndex, toIndex, length),
                IList.of(),
                IList.of(),
                IList.of(),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofOrderWithinParent(
            @NotNull RTree<E> source_,
            int          oldRevision,
            int          newRevision,
            TreePath     pathToParent,
            IIntList     oldIndices) {
        // The reordering is carried only by oldIndices. No nodes are included.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.ORDER_WITHIN_PARENT,
                pathToParent,
                oldIndices,
                IList.of(),
                IList.of(),
                IList.of(),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofReverseWithinParent(
            @NotNull RTree<E> source_,
            int          oldRevision,
            int          newRevision,
            TreePath     pathToParent) {
        // Only the parent path is recorded, since the new order follows from reversing the old
        // one.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.REVERSE_WITHIN_PARENT,
                pathToParent,
                IIntList.of(),
                IList.of(),
                IList.of(),
                IList.of(),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofClearWithinParent(
            @NotNull RTree<E> source_,
            int                  oldRevision,
            int                  newRevision,
            TreePath               pathToParent,
            IList<RNode<E>>   oldChildren) {
        // The removed children go into oldNodes. No indices are stored because all children are
        // removed.
        return new TreeChangeEventImpl<>(
                source_,
                oldRevision,
                newRevision,
                Type.CLEAR_WITHIN_PARENT,
                pathToParent,
                IIntList.of(),
                IList.of(),
                oldChildren,
                IList.of(),
                null
        );
    }

    static <E> TreeChangeEvent<E> ofUpdatePayload(
            @NotNull RTree<E> source_,
            int oldRevision,
            int newRevision,
            @NotNull TreePath path,
            int index,
            @NotNull Update<RNode<E>> highLevel) {
        // This is the only factory that passes a non-null update. The index is the single entry of
        // the index list.
        return new TreeChangeEventImpl<E>(
                source_,
                oldRevision,
                newRevision,
                Type.UPDATE_PAYLOAD,
                path,
                IIntList.of(index),
                IList.of(),
                IList.of(),
                IList.of(),
                highLevel
        );
    }


    // ----- Type -----

    @NotNull Type type();

    /**
     * Beamable event kind. Each constant's javadoc fixes which lists an event of that kind fills.
     */
    enum Type implements BeamableEnum {
        /**
         * the tree root was replaced
         */
        RESET,
        /**
         * a chunk of new nodes was injected into a parent node
         */
        INJECT_INTO_PARENT,
        /**
         * The children of a parent node were replaced
         */
        RESET_WITHIN_PARENT,
        /**
         * Within a parent node, one child node was replaced
         */
        REPLACE_WITHIN_PARENT,
        /**
         * a range of child nodes was extracted from a parent node
         */
        EXTRACT_FROM_PARENT,
        /**
         * All children of a parent node were removed
         */
        CLEAR_WITHIN_PARENT,
        /**
         * A range of children of a parent node was moved to another index
         */
        MOVE_WITHIN_PARENT,
        /**
         * The children of a parent node were reversed
         */
        REVERSE_WITHIN_PARENT,
        /**
         * The children of a parent node were reordered
         */
        ORDER_WITHIN_PARENT,
        /**
         * The payload of a node was updated
         */
        UPDATE_PAYLOAD;

        /**
         * beamId() below returns what these arguments produce, so changing them changes the
         * reported id.
         */
        public static final BeamInfo<Type> BEAM_INFO
                = BeamInfo.ofEnum(Type.class, 779, 3729);

        /**
         * Every constant reports the same id, the one of the enum type.
         */
        @Override public BeamId beamId() { return BEAM_INFO.beamId(); }
    }


    // ----- Information -----

    /**
     * <li>{@link Type#RESET RESET} {@link TreePath#EMPTY EMPTY}
     * <li>{@link Type#INJECT_INTO_PARENT INJECT_INTO_PARENT} {@code treePathToParent}
     * <li>{@link Type#EXTRACT_FROM_PARENT EXTRACT_FROM_PARENT} {@code treePathToParent}
     * <li>{@link Type#REPLACE_WITHIN_PARENT REPLACE_WITHIN_PARENT} {@code treePathToParent}
     * <li>{@link Type#MOVE_WITHIN_PARENT MOVE_WITHIN_PARENT} {@code treePathToParent}
     * <li>{@link Type#RESET_WITHIN_PARENT RESET_WITHIN_PARENT} {@code treePathToParent}
     * <li>{@link Type#REVERSE_WITHIN_PARENT REVERSE_WITHIN_PARENT} {@code treePathToParent}
     * <li>{@link Type#ORDER_WITHIN_PARENT ORDER_WITHIN_PARENT} {@code treePathToParent}
     * <li>{@link Type#UPDATE_PAYLOAD UPDATE_PAYLOAD} the path given for the update
     * <li>{@link Type#CLEAR_WITHIN_PARENT CLEAR_WITHIN_PARENT} {@code treePathToParent}
     */
    TreePath pathToParent();


    /**
     * the new root of the RTree, may be {@code null} if the tree has no root after a {@link Type#RESET RESET}.
     */
    @Nullable WNode<E> newRoot();


    /**
     * <li>{@link Type#RESET RESET} is {@code empty}
     * <li>{@link Type#INJECT_INTO_PARENT INJECT_INTO_PARENT} is {@code empty}
     * <li>{@link Type#EXTRACT_FROM_PARENT EXTRACT_FROM_PARENT} have to be {@code "old"} {@code RNode}s
     * <li>{@link Type#REPLACE_WITHIN_PARENT REPLACE_WITHIN_PARENT} contains the {@code "old"} {@code RNode}
     * <li>{@link Type#MOVE_WITHIN_PARENT MOVE_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#RESET_WITHIN_PARENT RESET_WITHIN_PARENT} contains the {@code "old"} {@code RNode}s
     * <li>{@link Type#REVERSE_WITHIN_PARENT REVERSE_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#ORDER_WITHIN_PARENT ORDER_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#UPDATE_PAYLOAD UPDATE_PAYLOAD} is {@code empty}
     * <li>{@link Type#CLEAR_WITHIN_PARENT CLEAR_WITHIN_PARENT} contains the {@code "old"} {@code RNode}s
     */
    IList<RNode<E>> oldNodes();

    /**
     * <li>{@link Type#RESET RESET} may have 1 element
     * <li>{@link Type#INJECT_INTO_PARENT INJECT_INTO_PARENT} contains the injected {@code RNode}s
     * <li>{@link Type#EXTRACT_FROM_PARENT EXTRACT_FROM_PARENT} is {@code empty}
     * <li>{@link Type#REPLACE_WITHIN_PARENT REPLACE_WITHIN_PARENT} contains a {@code "new"} {@code RNode} that <i>replaced</i> an {@code "old"} {@code RNode}
     * <li>{@link Type#MOVE_WITHIN_PARENT MOVE_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#RESET_WITHIN_PARENT RESET_WITHIN_PARENT} contains the new {@code RNode}s
     * <li>{@link Type#REVERSE_WITHIN_PARENT REVERSE_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#ORDER_WITHIN_PARENT ORDER_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#UPDATE_PAYLOAD UPDATE_PAYLOAD} is {@code empty}
     * <li>{@link Type#CLEAR_WITHIN_PARENT CLEAR_WITHIN_PARENT} is {@code empty}
     */
    IList<RNode<E>> newNodes();


    /**
     * <li>{@link Type#RESET RESET} is {@code empty}
     * <li>{@link Type#INJECT_INTO_PARENT INJECT_INTO_PARENT} contains the {@code TreePath}s of imported {@code RNode}
     * <li>{@link Type#EXTRACT_FROM_PARENT EXTRACT_FROM_PARENT} is {@code empty}
     * <li>{@link Type#REPLACE_WITHIN_PARENT REPLACE_WITHIN_PARENT} contains the {@code TreePath}s of a {@code "new"} {@code RNode} that <i>replaced</i> an {@code "old"} {@code RNode}
     * <li>{@link Type#MOVE_WITHIN_PARENT MOVE_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#RESET_WITHIN_PARENT RESET_WITHIN_PARENT} contains the {@code TreePath}s of the new {@code RNode}s
     * <li>{@link Type#REVERSE_WITHIN_PARENT REVERSE_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#ORDER_WITHIN_PARENT ORDER_WITHIN_PARENT} is {@code empty}
     * <li>{@link Type#UPDATE_PAYLOAD UPDATE_PAYLOAD} is {@code empty}
     * <li>{@link Type#CLEAR_WITHIN_PARENT CLEAR_WITHIN_PARENT} is {@code empty}
     */
    IList<TreePath> oldTreePathsOfNewNodes();


    /**
     * Layout depends on type: one index for inject, replace and update; from, to and length for a
     * move; the caller's indices for extract and order; empty otherwise.
     */
    IIntList oldIndices();

    // variant shortcuts

    int index();

    int oldIndex();

    int newIndex();


    int length();

    IIntList newIndices();


    @NotNull Update<RNode<E>> update();


    @Override
    @NotNull TreeChangeEventReplication<E> replicate();
}
