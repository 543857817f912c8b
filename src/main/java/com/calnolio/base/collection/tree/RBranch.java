/*
 * Node kind for branches: isBranch is true, isLeaf is false, asBranch returns this, and asLeaf
 * throws IllegalStateException, mirroring RLeaf. BEAM_INFO registers the interface itself for
 * beaming.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.scotty.BeamInfo;

import org.jetbrains.annotations.NotNull;

public interface RBranch<E> extends RNode<E> {

    @Override
    default boolean isBranch() {
        return true;
    }

    @Override
    default boolean isLeaf() {
        return false;
    }

    @Override
    default @NotNull RBranch<E> asBranch() {
        return this;
    }

    @Override
    default @NotNull RLeaf<E> asLeaf() {
        throw new IllegalStateException();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Beaming
    // -----------------------------------------------------------------------------------------------------------------

    BeamInfo<RBranch> BEAM_INFO = BeamInfo.ofInterface(RBranch.class);

}
