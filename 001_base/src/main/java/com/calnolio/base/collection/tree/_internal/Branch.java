package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.RelativeTreePath;
import com.calnolio.base.collection.tree.WBranch;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Internal. A tree implementation
 */
public final class Branch<@NotNull E> extends Node<E> implements WBranch<E> {

	public static final BeamInfo<Branch> BEAM_INFO = BeamInfo.ofInternal(
		Branch.class, WBranch.BEAM_INFO, 779, 4736
	).check(x -> x.childStore.checkConsistency(x)).build();
	private static final int fieldCount = Node._txn_staticFieldCount();
	final Children<E> childStore;

	public Branch(@NotNull E payload) {
		super(payload);
		childStore = new Children<>(this);
		BEAM_INFO.validate(this);
	}

	public Branch(@NotNull E payload, @NotNull ObjectIterable<WNode<E>> initialElements) {
		super(payload);
		childStore = new Children<>(this, initialElements);
		BEAM_INFO.validate(this);
	}

	<S> Branch(@NotNull Branch<S> n, @NotNull Function<? super S, E> map) {
		super(map.apply(n.payload()));
		this.childStore = new Children<>(this, n.childStore, map);
		BEAM_INFO.validate(this);
	}

	public Branch(@NotNull BeamableObjectReader r, GenericReader[] readers) throws IOException {
		super(r, readers);
		childStore = r.position("children").readBeamable(Children.class, readers);
		r.validate(this, BEAM_INFO);
	}

	static void writeBranch(Branch<?> n, ValueWriter writer, GenericWriter<?>[] writeGenerics) throws IOException {
		Node.writeNode(n, writer, writeGenerics);
		writer.writeBeamable(n.childStore, writeGenerics);
	}

	// WBranch implementation:
	@Override
	@Nullable
	public Reason testInject(ObjectIterable<? extends RNode<E>> children){
		return checkInjection(children, false);
	}

	@Override
	@Nullable
	public Reason testReset(ObjectIterable<? extends RNode<E>> children){
		return checkInjection(children, true);
	}

	// Txn implementation:

	// @Generated@prettyFormat=false
	@Override
	public Object _getFieldValue(int fieldIndex) {
		int i = fieldIndex;
		if (i < fieldCount) return super._getFieldValue(i);
		i -= fieldCount;
		if (i == 0) return this.childStore;
		throw new IllegalStateException(
			"unknown field index '" + fieldIndex + "' in " + this.getClass()
		);
	}

	@Override
	public void _setFieldValue(int fieldIndex, Object val) {
		int i = fieldIndex;
		if (i < fieldCount) { super._setFieldValue(i, val); return; }
		i -= fieldCount;
		if (i == 0) throw new IllegalStateException("can't change final field 'children'");
		throw new IllegalStateException(
			"unknown field index '" + fieldIndex + "' in " + this.getClass()
		);
	}
	// @Generated^

	// RBranch implementation:

	@NotNull
	@SuppressWarnings("unchecked")
	@Override
	public WListSet<RNode<E>> children() { return (WListSet)childStore;}

	@NotNull
	@SuppressWarnings("unchecked")
	@Override
	public WListSet<WNode<E>> wChildren() { return (WListSet)childStore;}

	@NotNull
	@Override
	public ObjectIterable<RNode<E>> descendants() {
		for(RNode<E> child : children()){
			if(child.children().isPresent()) {
				return children().flatMap(c -> {
					if (c.children().isEmpty()) {
						return ObjectIterable.of(c);
					} else {
						return c.descendants().headedBy(c);
					}
				});
			}
		}
		return children();
	}

	@Override
	public boolean contains(@NotNull RelativeTreePath path) {
		return Node.findNode(this, path, 0) != null;
	}

	// WNode implementation:

	@NotNull
	@Override
	public WNode<E> descendant(@NotNull RelativeTreePath path) {
		@Nullable Node<E> node = Node.findNode(this, path, 0);

		if (node == null){
			throw new NoSuchElementException();
		}

		return node;
	}

	@NotNull
	@Override
	public WListSet<E> createPayloadChildren(
		@NotNull Function<E, WNode<E>> toNode, @NotNull Consumer<E> onAdd
	){
		return new PayloadChildren<>(childStore, toNode)
			.onListWillChange(
				change -> change.newElements()
					.forEach(onAdd)
			);
	}

	// FacelessBeamableValue implementation:

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	// Node implementation:

	@Override
	void setTree(@Nullable Tree<E> tree) {
		super.setTree(tree);
		childStore.forEach(n -> n.setTree(tree));
	}

	@NotNull
	@Override
	<TARGET> Node<TARGET> mapPayload(@NotNull Function<? super E, TARGET> map) {
		return new Branch<>(this, map);
	}

	@Nullable
	private Reason checkInjection(ObjectIterable<? extends RNode<E>> children, boolean allowReset){
		final ISet<RNode<E>> leadingAncestors = ISet.ofAll(ancestors());
		final ISet<RNode<? extends E>> knownNodes = ISet.ofAll(children);
		if(knownNodes.size() < children.size()) return Reason.CANNOT_INJECT_A_NODE_TWICE;

		for(final RNode<? extends E> node : children){
			if (node == this) return Reason.CANNOT_INJECT_MYSELF;
			if (node.hasParent()) {
				if (node.parent() == this) {
					if(!allowReset) return Reason.CANNOT_INJECT_MY_CHILD;
				};
			};
			if (leadingAncestors.contains(node)) return Reason.CANNOT_INJECT_MY_ANCESTOR;
			if (node.hasTree()) {
				if (node.isRoot()) return Reason.CANNOT_INJECT_ROOT_OF_TREE;
			};
			final Iterator<RNode<E>> descendants = (Iterator<RNode<E>>)node.ancestors().iterator();
			while(descendants.hasNext()) if(knownNodes.contains(descendants.next())) {
				return Reason.CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT;
			};
		};
		return null;
	}
}
