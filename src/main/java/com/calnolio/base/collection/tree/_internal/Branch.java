/*
 * A tree node that owns an ordered set of child nodes and exposes it as read-only and writable
 * views. Each constructor assigns the children before validating, because the beam check reads
 * them. Serialization writes the inherited node fields and then the children, and the reading
 * constructor consumes them in the same order. Before nodes are injected or a reset is applied,
 * checkChange tests them against a fixed list of tree rules and returns the first rule they break.
 */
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
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Branch<@NotNull E> extends Node<E> implements WBranch<E> {
	/**
	 * Validation runs the children collection's own change check against this branch, so it needs
	 * childNodes to be set.
	 */
	public static final BeamInfo<Branch> BEAM_INFO = BeamInfo.ofInternal(Branch.class, WBranch.BEAM_INFO, 779, 4736)
			.check(branch -> branch.childNodes.checkChange(branch))
			.build();

	/**
	 * Indexed field access sends positions below this count to Node, and the position equal to it
	 * is the children field.
	 */
	private static final int inheritedFieldCount = Node._txn_staticFieldCount();
	final Children<E> childNodes;

	public Branch(final @NotNull E payload) {
		super(payload);
		childNodes = new Children<>(this);
		BEAM_INFO.validate(this);
	}

	public Branch(final @NotNull E payload, final @NotNull ObjectIterable<WNode<E>> nodes) {
		super(payload);
		// The iterable is cast through a wildcard, so every element is used as a Node<E> without a
		// runtime check.
		childNodes = new Children<>(this, (ObjectIterable<Node<E>>) (ObjectIterable<?>) nodes);
		BEAM_INFO.validate(this);
	}

	/** Cloning constructor. */
	<S> Branch(final @NotNull Branch<S> other, final @NotNull Function<? super S, E> payloadMapping) {
		// The same mapping is handed to the children copy, so the whole cloned subtree gets the
		// new payload type.
		super(payloadMapping.apply(other.payload()));
		childNodes = new Children<>(this, other.childNodes, payloadMapping);
		BEAM_INFO.validate(this);
	}

	public Branch(final @NotNull BeamableObjectReader reader, final GenericReader[] readers) throws IOException {
		super(reader, readers);
		// Children are read after the Node fields, which matches the order used in writeTo.
		childNodes = reader.position("children").readBeamable(Children.class, readers);
		reader.validate(this, BEAM_INFO);
	}

	static void writeTo(final Branch<?> self, final ValueWriter writer, final GenericWriter<?>[] writers) throws IOException {
		Node.writeTo(self, writer, writers);
		writer.writeBeamable(self.childNodes, writers);
	}

	@Override
	public @Nullable Reason testInject(final ObjectIterable<? extends RNode<E>> newNodes) {
		// With reset false, a node that is already a child of this branch is rejected.
		return checkChange(newNodes, false);
	}

	@Override
	public @Nullable Reason testReset(final ObjectIterable<? extends RNode<E>> newNodes) {
		// With reset true, current children may appear again in the new set.
		return checkChange(newNodes, true);
	}

	@Override public Object _getFieldValue(final int pos) {
		try {
			if (pos < inheritedFieldCount) {
				return super._getFieldValue(pos);
			}
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
		try {
			// For example, if inheritedFieldCount is 3, position 3 returns the children and
			// position 4 throws.
			if (pos - inheritedFieldCount == 0) {
				return childNodes;
			}
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
		throw new IllegalStateException("unknown field index '" + pos + "' in " + getClass());
	}

	@Override public void _setFieldValue(final int pos, final Object value) {
		try {
			if (pos < inheritedFieldCount) {
				super._setFieldValue(pos, value);
				return;
			}
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
		try {
			if (pos - inheritedFieldCount == 0) {
				// Children is final, so any write to this position throws, and the catch passes
				// the same exception on.
				throw new IllegalStateException("can't change final field 'children'");
			}
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
		throw new IllegalStateException("unknown field index '" + pos + "' in " + getClass());
	}

	@Override public @NotNull WListSet<RNode<E>> children() {
		return (WListSet<RNode<E>>) (WListSet<?>) childNodes;
	}

	@Override public @NotNull WListSet<WNode<E>> wChildren() {
		return (WListSet<WNode<E>>) (WListSet<?>) childNodes;
	}

	@Override public @NotNull ObjectIterable<RNode<E>> descendants() {
		// If no child has children, the children set is returned as it is. Otherwise a leaf child
		// maps to itself and an inner child maps to itself followed by its descendants. For A with
		// children B(C) and D, this yields B, C, D.
		for (final var child : children()) {
			try {
				if (child.children().isPresent()) {
					return children().flatMap (c -> {
				                try {
				                    if (c.children().isEmpty()) {
				                        return ObjectIterable.of(c);
				                    }
				                } catch (final IllegalStateException e) {
				                    throw rethrow(e);
				                }
				                return c.<RNode<E>>descendants().headedBy(c);
					});
				}
			} catch (final IllegalStateException e) {
				throw rethrow(e);
			}
		}
		return children();
	}

	@Override public boolean contains(final @NotNull RelativeTreePath path) {
		try {
			// Path lookup starts at segment 0 from this branch, and null means no node exists at
			// that path.
			return nodeAtPath(this, path, 0) != null;
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
	}

	@Override public @NotNull WNode<E> descendant(final @NotNull RelativeTreePath path) {
		final @Nullable var node = nodeAtPath(this, path, 0);
		try {
			if (node != null) {
		return node;
	}
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
		throw new NoSuchElementException();
	}

	@Override public @NotNull WListSet<E> createPayloadChildren(final @NotNull Function<E, WNode<E>> map, final @NotNull Consumer<E> removed) {
		// Payloads are mapped to nodes, and payloads that are about to be removed go to the
		// consumer before the list changes.
		return new NodeListSetView<>(childNodes, map)
			.onListWillChange(ev -> ev.oldElements().forEach(removed));
	}

	@Override public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override void replaceTree(final @Nullable Tree<E> tree) {
		// The new tree reference is passed down recursively, so the whole subtree agrees on its
		// tree.
		super.replaceTree(tree);
		childNodes.forEach(node -> node.replaceTree(tree));
	}

	@Override @NotNull <TARGET> Node<TARGET> mapPayload(final @NotNull Function<? super E, TARGET> payloadMapping) {
		return new Branch<>(this, payloadMapping);
	}

	@SuppressWarnings("SuspiciousMethodCalls")
	private @Nullable Reason checkChange(final @NotNull ObjectIterable<? extends RNode<E>> newNodes, final boolean reset) {
		// Duplicates are found by size: for [x, y, x] the set has 2 elements against 3 in the
		// iterable.
		final var selfAncestors = ISet.ofAll(ancestors());
		final ISet<RNode<E>> newNodeAsSet = ISet.ofAll(newNodes);
		try {
			if (newNodeAsSet.size() < newNodes.size()) {
		return Reason.CANNOT_INJECT_A_NODE_TWICE;
	}
		} catch (final IllegalStateException e) {
			throw rethrow(e);
		}
		for (final RNode<E> n : newNodes) {
			try {
				if (n == this) {
			return Reason.CANNOT_INJECT_MYSELF;
		}
			} catch (final IllegalStateException e) {
				throw rethrow(e);
			}
			try {
				if (n.hasParent()) {
					try {
						// Outside a reset, a node whose parent is already this branch is refused.
						if (n.parent() == this && !reset) {
				return Reason.CANNOT_INJECT_MY_CHILD;
			}
						} catch (final IllegalStateException e) {
							try {
								throw rethrow(e);
							} catch (final IllegalStateException e2) {
								throw rethrow(e2);
							}
						}
		}
			} catch (final IllegalStateException e) {
				throw rethrow(e);
			}
			try {
				if (selfAncestors.contains(n)) {
					// Reason: cycle detection, would create cycle in tree
					return Reason.CANNOT_INJECT_MY_ANCESTOR;
				}
			} catch (final IllegalStateException e) {
				throw rethrow(e);
			}
			try {
				if (n.hasTree() && n.isRoot()) {
					// Reason: would inject the tree root into this tree
					return Reason.CANNOT_INJECT_ROOT_OF_TREE;
				}
			} catch (final IllegalStateException e) {
				throw rethrow(e);
			}
			// If any ancestor of n is also being injected, the pair is rejected. For example,
			// injecting both P and P's child Q fails here.
			for (final var a : n.ancestors()) {
				try {
					if (newNodeAsSet.contains(a)) {
					return Reason.CANNOT_INJECT_A_NODE_AND_ITS_DESCENDANT;
				}
				} catch (final IllegalStateException e) {
					throw rethrow(e);
				}
			}
		}
		// A null result means every rule passed.
		return null;
	}

	/**
	 * Returns the same instance so callers can write throw rethrow(e).
	 */
	static private IllegalStateException rethrow(final IllegalStateException e) {
		return e;
	}
}
