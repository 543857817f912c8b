/*
 * Captures a tree change event in a form that can be beamed, and rebuilds an equivalent event
 * against a given tree. The event-taking constructor reduces each event type to a parent path, an
 * int list whose meaning depends on the type, beamed bytes of new nodes, the old paths of those
 * nodes, and a beamed payload update. writeTo and the reader constructor handle these fields in
 * the same order. restore reads the nodes the record does not carry, such as children being
 * removed, replaced or cleared and nodes with an old path, from the tree it is given, so its
 * result depends on that tree's current children.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.collection.tree.TreeChangeEvent;
import com.calnolio.base.collection.tree.TreeChangeEventReplication;
import com.calnolio.base.collection.tree.TreePath;
import com.calnolio.base.collection.tree.WNode;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class TreeChangeEventReplicationImpl<E>
	extends AbstractChangeEventReplicationImpl
	implements TreeChangeEventReplication<E>
{
	/**
	 * Ties the class to the interface's beam info under the id pair 779/3730, the same pair that
	 * _ScottysAgent registers with writeTo; both constructors end by validating against it.
	 */
	static final BeamInfo<TreeChangeEventReplicationImpl> beamInfo =
		BeamInfo.ofInternal(
			TreeChangeEventReplicationImpl.class,
			TreeChangeEventReplication.BEAM_INFO,
			779,
			3730);

	private final TreeChangeEvent.Type type;
	@NotNull private final TreePath parentPath;
	/**
	 * The meaning depends on type: the insert, replace or update index for those types, the
	 * extracted old indices, oldIndex/newIndex/length for a move, the new order for
	 * ORDER_WITHIN_PARENT, and empty otherwise.
	 */
	@NotNull private final IIntList indices;
	/**
	 * Beamed with beamAnyList; for RESET it holds a one-element list with the new root, or an
	 * empty list when the root is null.
	 */
	@NotNull private final IByteList newNodes;
	/**
	 * Runs parallel to newNodes for inject, replace and reset-within-parent; an empty path marks a
	 * node whose data is carried in newNodes.
	 */
	@NotNull private final IList<TreePath> oldTreePaths;
	/**
	 * Holds a beamed single-element list with event.update() only for UPDATE_PAYLOAD, and is empty
	 * for every other type.
	 */
	@NotNull private final IByteList updates;

	TreeChangeEventReplicationImpl(@NotNull final TreeChangeEvent<?> event) {
		super(event);
		type = event.type();
		// Assigned before the switch so the field is definitely assigned whichever case runs.
		if (type == TreeChangeEvent.Type.UPDATE_PAYLOAD) {
			updates = beamAnyList(IList.of(event.update()));
		} else {
			updates = IByteList.of();
		}
		// A RESET has no parent path, so ROOT is stored; restore ignores parentPath for RESET.
		parentPath =
			type == TreeChangeEvent.Type.RESET
				? TreePath.ROOT
				: event.pathToParent();

		// Each case must assign indices, newNodes and oldTreePaths for the final fields to
		// compile; any type that reaches default throws.
		switch (type) {
			case RESET:
				indices = IIntList.of();
				final WNode<?> newRoot = event.newRoot();
				newNodes = beamAnyList(
					newRoot == null
						? IList.of()
						: IList.of(newRoot));
				oldTreePaths = IList.of();
				break;

			case INJECT_INTO_PARENT:
			case REPLACE_WITHIN_PARENT:
				indices = IIntList.of(event.index());
				newNodes = beamAnyList(event.newNodes());
				oldTreePaths = event.oldTreePathsOfNewNodes();
				break;

			case RESET_WITHIN_PARENT:
				indices = IIntList.of();
				newNodes = beamAnyList(event.newNodes());
				oldTreePaths = event.oldTreePathsOfNewNodes();
				break;

			case EXTRACT_FROM_PARENT:
				indices = event.oldIndices();
				oldTreePaths = IList.of();
				newNodes = IByteList.of();
				break;

			case MOVE_WITHIN_PARENT:
				// A move of 2 nodes from index 5 to index 1 is stored as [5, 1, 2], and restore
				// reads it back as get(0), get(1), get(2).
				indices = IIntList.of(event.oldIndex(), event.newIndex(), event.length());
				oldTreePaths = IList.of();
				newNodes = IByteList.of();
				break;

			case ORDER_WITHIN_PARENT:
				indices = event.newIndices();
				oldTreePaths = IList.of();
				newNodes = IByteList.of();
				break;

			case CLEAR_WITHIN_PARENT:
			case REVERSE_WITHIN_PARENT:
				indices = IIntList.of();
				oldTreePaths = IList.of();
				newNodes = IByteList.of();
				break;

			case UPDATE_PAYLOAD:
				indices = IIntList.of(event.index());
				oldTreePaths = IList.of();
				newNodes = IByteList.of();
				break;

			default:
				throw new ShouldNeverHappenException();
		}
		beamInfo.validate(this);
	}

	/**
	 * Fields are read in the exact order writeTo writes them, starting at the "type" position;
	 * changing one order without the other breaks decoding.
	 */
	public TreeChangeEventReplicationImpl( // Beamer constructor.
		@NotNull final BeamableObjectReader beamableObjectReader,
		@NotNull final GenericReader[] genericReaders)
		throws IOException
	{
		super(beamableObjectReader);
		ValueReader reader = beamableObjectReader.position("type");

		type = reader.readBeamable(TreeChangeEvent.Type.class);
		parentPath = reader.readBeamable(TreePath.class);
		indices = reader.readBeamable(IIntList.class);
		newNodes = reader.readBeamable(IByteList.class);
		// The element reader is needed to decode each list element as a TreePath.
		oldTreePaths = reader.readBeamable(IList.class, elementReader -> elementReader.readBeamable(TreePath.class));
		updates = reader.readBeamable(IByteList.class);

		beamableObjectReader.validate(this, beamInfo);
	}

	static void writeTo(final TreeChangeEventReplicationImpl<?> replication, ValueWriter writer, final GenericWriter[] genericWriters)
		throws IOException {
		// The superclass part, which includes the revisions, is written first, before this class's
		// six fields.
		AbstractChangeEventReplicationImpl.$write(writer, replication);
		writer.writeBeamable(replication.type)
			.writeBeamable(replication.parentPath)
			.writeBeamable(replication.indices)
			.writeBeamable(replication.newNodes)
			.writeBeamable(replication.oldTreePaths, (GenericWriter<TreePath>) ValueWriter::writeBeamable)
			.writeBeamable(replication.updates);
	}

	@NotNull
	@Override public TreeChangeEvent<E> restore(@NotNull final RTree<E> tree) {
		// Handled before the switch because it decodes updates rather than newNodes; the single
		// stored element is the update.
		if (type == TreeChangeEvent.Type.UPDATE_PAYLOAD) {
			//noinspection unchecked
			final Update<RNode<E>> update = (Update<RNode<E>>) materializeAnyList(updates).first();
			return TreeChangeEvent.ofUpdatePayload(
				tree,
				oldRevision,
				newRevision,
				parentPath,
				indices.get(0),
				update);
		}

		switch (type) {
			case RESET: {
				@SuppressWarnings("unchecked")
				final IList<RNode<E>> value = materializeAnyList(newNodes);
				return TreeChangeEvent.ofReset(
					tree,
					oldRevision,
					newRevision,
					(WNode<E>) value.firstOrNull());
			}

			case INJECT_INTO_PARENT:
			case REPLACE_WITHIN_PARENT:
			case RESET_WITHIN_PARENT: {
				@SuppressWarnings("unchecked")
				final IList<RNode<E>> value = materializeAnyList(newNodes);
				final int size = value.size();
				// This relies on construction storing one old path for each new node.
				assert size == oldTreePaths.size();
				// Nodes without an old path come from the event, the others are looked up in the tree.
				final WList<RNode<E>> reinjected =
					WList.ofInitialCapacity(size);
				// With old paths [empty, [0, 2]], the loop takes value.get(0) and then
				// tree.node([0, 2]).
				for (int i = 0; i < size; i++) {
					final TreePath oldPath = oldTreePaths.get(i);
					reinjected.inject(
						oldPath.isEmpty()
							? value.get(i)
							: tree.node(oldPath));
				}

				if (type == TreeChangeEvent.Type.INJECT_INTO_PARENT) {
					return TreeChangeEvent.ofInjectIntoParent(
						tree,
						oldRevision,
						newRevision,
						parentPath,
						indices.get(0),
						IList.ofAll(reinjected),
						oldTreePaths);
				} else if (type == TreeChangeEvent.Type.RESET_WITHIN_PARENT) {
					// The reset event receives the parent's current children in the given tree as
					// the list being replaced.
					final RNode<E> node = tree.node(parentPath);
					return TreeChangeEvent.ofResetWithinParent(
						tree,
						oldRevision,
						newRevision,
						parentPath,
						IList.ofAll(node.children()),
						IList.ofAll(reinjected),
						oldTreePaths);
				} else {
					// A replace carries exactly one node, so the first reinjected node is the
					// replacement.
					assert value.size() == 1;
					final int index = indices.get(0);
					// The replaced node is taken from the given tree at the stored index.
					final RNode<E> replaced = tree.node(parentPath).children().get(index);
					final RNode<E> replacement = reinjected.first();
					return TreeChangeEvent.ofReplaceWithinParent(
						tree,
						oldRevision,
						newRevision,
						parentPath,
						indices.get(0),
						replaced,
						replacement,
						oldTreePaths.first());
				}
			}

			case EXTRACT_FROM_PARENT: {
				final RNode<E> node = tree.node(parentPath);
				// Each stored old index selects a child of the parent in the given tree; for
				// example, indices [1, 3] pick children 1 and 3.
				final IList<RNode<E>> extracted =
					IList.ofAll(indices.mapToObject(i -> node.children().get(i)));
				return TreeChangeEvent.ofExtractFromParent(
					tree,
					oldRevision,
					newRevision,
					parentPath,
					indices,
					extracted);
			}

			case MOVE_WITHIN_PARENT:
				return TreeChangeEvent.ofMoveWithinParent(
					tree,
					oldRevision,
					newRevision,
					parentPath,
					indices.get(0),
					indices.get(1),
					indices.get(2));

			case ORDER_WITHIN_PARENT:
				return TreeChangeEvent.ofOrderWithinParent(
					tree,
					oldRevision,
					newRevision,
					parentPath,
					indices);

			case CLEAR_WITHIN_PARENT: {
				// The children being cleared are read from the given tree, not from the record.
				final RNode<E> node = tree.node(parentPath);
				return TreeChangeEvent.ofClearWithinParent(
					tree,
					oldRevision,
					newRevision,
					parentPath,
					IList.ofAll(node.children()));
			}

			case REVERSE_WITHIN_PARENT:
				return TreeChangeEvent.ofReverseWithinParent(
					tree,
					oldRevision,
					newRevision,
					parentPath);
		}
		// Reached only by a type that no case above returns for.
		throw new ShouldNeverHappenException();
	}

	@Override public BeamId beamId() {
		return beamInfo.beamId();
	}

	/**
	 * Compares all six fields plus the inherited revisions; hashCode hashes the same set, so equal
	 * objects hash equally.
	 */
	@Override public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final TreeChangeEventReplicationImpl that = (TreeChangeEventReplicationImpl) o;
		return type == that.type &&
			parentPath.equals(that.parentPath) &&
			indices.equals(that.indices) &&
			newNodes.equals(that.newNodes) &&
			oldTreePaths.equals(that.oldTreePaths) &&
			updates.equals(that.updates) &&
			oldRevision == that.oldRevision &&
			newRevision == that.newRevision;
	}

	@Override public int hashCode() {
		return Objects.hash(type, parentPath, indices, newNodes, oldTreePaths, updates, oldRevision, newRevision);
	}
}
