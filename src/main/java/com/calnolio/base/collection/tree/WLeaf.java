/*
 * Declares a writable tree node without children, whose factory wraps a payload in an internal
 * Leaf.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.tree._internal.Leaf;
import com.calnolio.base.scotty.BeamInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Leaf has no children.
 */
public interface WLeaf<E> extends WNode<E>, RLeaf<E> {

    static public <@NotNull E> WLeaf<E> of(E payload) {
        return new Leaf<>(payload);
    }

    @NotNull @Override default WLeaf<E> asLeaf() {
        return this;
    }

    /**
     * A leaf is never a branch, so this conversion always throws IllegalStateException.
     */
    @NotNull @Override default WBranch<E> asBranch() {
        throw new IllegalStateException();
    }

    //---------------------------------------------------------------------------------------------

    BeamInfo<WLeaf> BEAM_INFO = BeamInfo.ofExported(WLeaf.class, 779, 54);

}
