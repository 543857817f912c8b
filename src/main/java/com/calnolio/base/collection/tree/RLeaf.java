/*
 * Node kind for leaves: isLeaf is true, asLeaf returns this, and asBranch throws
 * IllegalStateException, the mirror of RBranch. A leaf has no children, so children() is empty and
 * contains answers false for every relative path.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.listset.IListSet;
import com.calnolio.base.collection.listset.RListSet;
import com.calnolio.base.scotty.BeamInfo;

import org.jetbrains.annotations.NotNull;

public interface RLeaf<E> extends RNode<E> {

    @Override
    default boolean isBranch() {
        return false;
    }

    @Override
    default boolean isLeaf() {
        return true;
    }

    @Override
    default @NotNull RBranch<E> asBranch() {
        throw new IllegalStateException();
    }

    @Override
    default @NotNull RLeaf<E> asLeaf() {
        return this;
    }

    @Override // because there are no children
    default boolean contains(@NotNull RelativeTreePath relativePath) {
        return false;
    }

    @Override
    default @NotNull RListSet<RNode<E>> children() {
        // An empty list-set rather than null lets tree walks treat a leaf like a node whose child
        // list is empty.
        return IListSet.of();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Beaming
    // -----------------------------------------------------------------------------------------------------------------

    BeamInfo<RLeaf> BEAM_INFO = BeamInfo.ofInterface(RLeaf.class);

}
