/*
 * Holds one tree change as an immutable record, with one class serving every change Type. Each
 * type-specific getter first calls requireType, which throws IllegalStateException for other
 * types, while oldNodes and newNodes fall back to an empty list instead. The shared indices list
 * is read per type, either whole or as fixed slots. Equality and hashing combine the base event
 * with all fields, and replicate wraps this event in a TreeChangeEventReplicationImpl.
 */
package com.calnolio.base.collection.tree._internal;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.tree.RNode;
import com.calnolio.base.collection.tree.RTree;
import com.calnolio.base.collection.tree.TreeChangeEvent;
import com.calnolio.base.collection.tree.TreeChangeEventReplication;
import com.calnolio.base.collection.tree.TreePath;
import com.calnolio.base.collection.tree.WNode;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TreeChangeEventImpl<@NotNull E> extends AbstractChangeEvent<RTree<E>, TreeChangeEventReplication<E>>
    implements TreeChangeEvent<E>
{
    public TreeChangeEventImpl(@NotNull RTree<E> tree,
                               int previousRevision,
                               int nextRevision,
                               @NotNull Type type,
                               @NotNull TreePath pathToParent,
                               @NotNull IIntList indices,
                               @NotNull IList<TreePath> oldTreePaths,
                               @NotNull IList<RNode<E>> oldNodeList,
                               @NotNull IList<RNode<E>> newNodeList,
                               @Nullable Update<RNode<E>> payloadUpdate) {
        // The base class takes the tree and revision pair; the other arguments are stored as
        // given, with no check against type.
        super(tree, previousRevision, nextRevision);
        this.type = type;
        this.pathToParent = pathToParent;
        this.indices = indices;
        this.oldTreePaths = oldTreePaths;
        this.oldNodeList = oldNodeList;
        this.newNodeList = newNodeList;
        this.payloadUpdate = payloadUpdate;
    }

    @Override
    public @NotNull Type type() {
        return type;
    }

    @Override
    public @NotNull TreePath pathToParent() {
        return pathToParent;
    }

    @Override
    public @Nullable WNode<E> newRoot() {
        requireType(Type.RESET);
        // The new root is the first entry of newNodeList, so an empty list yields null.
        return (WNode<E>) newNodeList.firstOrNull();
    }

    @Override
    public @NotNull IList<RNode<E>> oldNodes() {
        // Only these four types report removed nodes; any other type gets an empty list even if
        // oldNodeList has entries.
        if (type == Type.RESET_WITHIN_PARENT || type == Type.EXTRACT_FROM_PARENT
         || type == Type.REPLACE_WITHIN_PARENT || type == Type.CLEAR_WITHIN_PARENT)
        {
            return oldNodeList;
        }
        return IList.of();
    }

    @Override
    public @NotNull IList<RNode<E>> newNodes() {
        // Only inserting, resetting or replacing within a parent report added nodes; other types
        // get an empty list.
        if (type == Type.INJECT_INTO_PARENT
         || type == Type.RESET_WITHIN_PARENT
         || type == Type.REPLACE_WITHIN_PARENT)
        {
            return newNodeList;
        }
        return IList.of();
    }

    @Override
    public @NotNull IIntList oldIndices() {
        requireType(Type.EXTRACT_FROM_PARENT);
        return indices;
    }

    @Override
    public @NotNull IList<TreePath> oldTreePathsOfNewNodes() {
        // No type check here, so this list is returned for every type.
        return oldTreePaths;
    }

    @Override
    public int index() {
        requireType(Type.INJECT_INTO_PARENT, Type.REPLACE_WITHIN_PARENT, Type.UPDATE_PAYLOAD);
        // Single-position types keep their position in the first slot of indices.
        return indices.get(0);
    }

    @Override
    public int oldIndex() {
        requireType(Type.MOVE_WITHIN_PARENT);
        // A move keeps three slots in indices, old index, new index and length; for example, [2,
        // 5, 3] gives oldIndex 2, newIndex 5 and length 3.
        return indices.get(0);
    }

    @Override
    public int newIndex() {
        requireType(Type.MOVE_WITHIN_PARENT);
        return indices.get(1);
    }

    @Override
    public int length() {
        requireType(Type.MOVE_WITHIN_PARENT);
        return indices.get(2);
    }

    @Override
    public @NotNull IIntList newIndices() {
        // Here the whole indices list is the new order, not the slot layout used by moves.
        requireType(Type.ORDER_WITHIN_PARENT);
        return indices;
    }

    @Override
    public @NotNull Update<RNode<E>> update() {
        requireType(Type.UPDATE_PAYLOAD);
        // The assertion checks that an UPDATE_PAYLOAD event was built with a payloadUpdate, and
        // only runs when assertions are enabled.
        assert payloadUpdate != null;
        return payloadUpdate;
    }

    @Override
    public @NotNull TreeChangeEventReplication<E> replicate() {
        return new TreeChangeEventReplicationImpl<>(this);
    }

    @Override
    public String toString() {
        return "type=" + type +
            ", pathToParent=" + pathToParent +
            ", ints=" + indices.toString() +
            ", oldTreePathsOfNewNodes=" + oldTreePaths +
            ", oldNodes=" + oldNodeList +
            ", newNodes=" + newNodeList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class comparison keeps equality symmetric; super.equals then compares the state
        // held by the base class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        final TreeChangeEventImpl<?> that = (TreeChangeEventImpl<?>) o;
        return this.type == that.type
            && this.pathToParent.equals(that.pathToParent)
            && this.indices.equals(that.indices)
            && this.oldTreePaths.equals(that.oldTreePaths)
            && this.oldNodeList.equals(that.oldNodeList)
            && this.newNodeList.equals(that.newNodeList)
            && Objects.equals(payloadUpdate, that.payloadUpdate);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, plus the base hash, so equal events hash alike.
        return Objects.hash(super.hashCode(), type, pathToParent, indices, oldTreePaths, oldNodeList, newNodeList, payloadUpdate);
    }

    private final @NotNull Type type;
    private final @NotNull TreePath pathToParent;
    private final @NotNull IIntList indices;
    private final @NotNull IList<RNode<E>> oldNodeList;
    private final @NotNull IList<RNode<E>> newNodeList;
    private final @NotNull IList<TreePath> oldTreePaths;
    private final @Nullable Update<RNode<E>> payloadUpdate;

    private void requireType(Type... types) {
        // Returns as soon as type matches one of the given types; otherwise the exception names
        // the actual type and all accepted ones, so index() on a MOVE_WITHIN_PARENT event fails.
        for (Type expected : types) {
            if (type == expected) {
                return;
            }
        }
        throw new IllegalStateException("wrong type " + type + ", expected " + "was " + ObjectIterable.of(types).toString());
    }
}
