package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.tree._internal.Branch;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Branch is a node that can have children.
 */
public interface WBranch<E> extends RBranch<E>, WNode<E> {

    static public <@NotNull E> WBranch<E> of(E payload) {
        return new Branch<>(payload);
    }

    static public <@NotNull E> WBranch<E> of(E payload, ObjectIterable<WNode<E>> nodes) {
        return new Branch<>(payload, nodes);
    }

    @NotNull @Override default WBranch<E> asBranch() {
        return this;
    }

    @NotNull @Override default WLeaf<E> asLeaf() {
        throw new IllegalStateException();
    }

    @NotNull @Override WListSet<RNode<E>> children();

    @NotNull WListSet<WNode<E>> wChildren();

    /**
     * Tests if adding the {@code nodes} to this branch may result in any errors.
     * <p>
     * Injecting a node is not allowed if it
     * <li>is the {@link WTree#root() root} of the {@link #tree() tree of this branch}.
     * <li>is this branch itself or
     * <li>any {@link RNode#ancestors() ancestor} of this
     * <li>any {@link RNode#descendants() descendant} of this.
     * <p>
     * Beside that, injecting the same node
     * <li>twice at the {@link #wChildren() same list} or
     * <li>it itself and its descendant in the {@link #wChildren() same list or in an other}
     * <p>
     * leads to errors.
     *
     * @return the {@link Reason} if injecting would fail, else null
     */
    @Nullable Reason testInject(ObjectIterable<? extends RNode<E>> nodes);

    @Nullable Reason testReset(ObjectIterable<? extends RNode<E>> nodes);

    @NotNull @Override WNode<E> descendant(@NotNull RelativeTreePath path);

    /**
     * @param toNode creates the child node for a payload
     * @param onRemoved called with a payload that is removed
     */
    WListSet<E> createPayloadChildren(@NotNull Function<E, WNode<E>> toNode, @NotNull Consumer<E> onRemoved);

    //---------------------------------------------------------------------------------------------
    enum Reason {
        CANNOT_INJECT_ROOT_OF_TREE,
        CANNOT_INJECT_MYSELF,
        CANNOT_INJECT_MY_ANCESTOR,
        CANNOT_INJECT_MY_CHILD,
        CANNOT_INJECT_A_NODE_TWICE,
        CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT
    }

    //---------------------------------------------------------------------------------------------

    BeamInfo<WBranch> BEAM_INFO = BeamInfo.ofExported(WBranch.class, 779, 53);

}
