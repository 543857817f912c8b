/*
 * Writable leaf node: of() wraps a value in the internal Leaf, asLeaf() returns this node itself
 * and asBranch() always throws, because a leaf never has a branch view.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.tree._internal.Leaf;
import com.calnolio.base.scotty.BeamInfo;

import org.jetbrains.annotations.NotNull;

public interface WLeaf<E> extends WNode<E>, RLeaf<E> {
    static <@NotNull E> WLeaf<E> of(E value) {
        return new Leaf<>(value);
    }

    @Override
    default @NotNull WLeaf<E> asLeaf() {
        return this;
    }

    @Override
    default @NotNull WBranch<E> asBranch() {
        throw new IllegalStateException();
    }

    BeamInfo<WLeaf> BEAM_INFO = BeamInfo.ofExported(WLeaf.class, 0x30b, 54);
}
