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
 * A node of a tree that has children and therefore is a branch.
 */
public interface WBranch<E> extends RBranch<E>, WNode<E> {

	/**
	 * Returns a new branch wrapping the given payload</br>
	 * The new node will start with no children nor parent.</br>
	 *
	 * @param payload the payload for this node.
	 * @return a new WBranch containing the payload.
	 */
	static <@NotNull E> WBranch<E> of(E payload) {
		return new Branch<>(payload);
	}

	/**
	 * Returns a new branch wrapping the given payload and having the given children.
	 *
	 * @param payload the payload for this node.
	 * @param children the children for this node.
	 * @return a new WBranch containing the payload.
	 */
	static <@NotNull E> WBranch<E> of(E payload, ObjectIterable<WNode<E>> children) {
		return new Branch<>(payload, children);
	}

	@Override
	@NotNull
	default WBranch<E> asBranch() {
		return this;
	}

	@Override
	@NotNull
	default WLeaf<E> asLeaf() {
		throw new IllegalStateException();
	}

	@Override
	@NotNull
	WListSet<RNode<E>> children();

	@NotNull
	WListSet<WNode<E>> wChildren();

	@Nullable
	Reason testInject(ObjectIterable<? extends RNode<E>> children);

	@Nullable
	Reason testReset(ObjectIterable<? extends RNode<E>> children);

	@Override
	@NotNull
	WNode<E> descendant(@NotNull RelativeTreePath path);

	/**
	 * Creates a list of payloads bound to the child nodes of this branch.
	 *
	 * @param toNode returns the {@link WNode node} associated with the given payload.
	 * @param onAdd called for each new payload element before it is added to the children.
	 */
	@SuppressWarnings("unused")
	WListSet<E> createPayloadChildren(@NotNull Function<E, WNode<E>> toNode, @NotNull Consumer<E> onAdd);

	BeamInfo<WBranch> BEAM_INFO = BeamInfo.ofExported(WBranch.class, 779, 53);

	enum Reason {
		CANNOT_INJECT_ROOT_OF_TREE,
		CANNOT_INJECT_MYSELF,
		CANNOT_INJECT_MY_ANCESTOR,
		CANNOT_INJECT_MY_CHILD,
		CANNOT_INJECT_A_NODE_TWICE,
		CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT
	}
}
