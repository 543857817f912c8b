/*
 * Immutable record of one change to an RList, carrying the kind of change, the affected indices
 * and the old and new elements. A single indices list serves every kind and is read differently
 * per type, so each index accessor first calls requireType, which throws IllegalStateException on
 * a mismatch. replicate wraps the event in a ListChangeEventReplicationImpl, and equality and
 * hashing cover the base event state plus all fields here.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.ListChangeEventReplication;
import com.calnolio.base.collection.list.RList;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ListChangeEventImpl<E> extends AbstractChangeEvent<RList<E>, ListChangeEventReplication<E>> implements ListChangeEvent<E> {

    @NotNull
    private final Type type;
    /**
     * Layout depends on type: EXTRACT holds all old indices, ORDER all new indices, INJECT,
     * REPLACE and UPDATE_ELEMENT keep the index at slot 0, and MOVE holds old index, new index and
     * length; for MOVE [2, 5, 3], oldIndex is 2, newIndex 5 and length 3.
     */
    @NotNull
    private final IIntList indices;
    @NotNull
    private final IList<E> oldElements;
    @NotNull
    private final IList<E> newElements;
    /**
     * Read only by update(), which allows it just for UPDATE_ELEMENT.
     */
    @Nullable
    private final Update<E> updateRecord;

    public ListChangeEventImpl(@NotNull RList<E> source,
                               int oldRevision,
                               int newRevision,
                               @NotNull Type type,
                               @NotNull IIntList indices,
                               @NotNull IList<E> oldElements,
                               @NotNull IList<E> newElements,
                               @Nullable Update<E> updateRecord) {
        // Values are stored as given; the layout of indices is not checked against type here.
        super(source, oldRevision, newRevision);
        this.type = type;
        this.indices = indices;
        this.oldElements = oldElements;
        this.newElements = newElements;
        this.updateRecord = updateRecord;
    }

    @Override
    public Type type() {
        return type;
    }

    @Override
    public IList<E> oldElements() {
        return oldElements;
    }

    @Override
    public IList<E> newElements() {
        return newElements;
    }

    @Override
    public IIntList oldIndices() {
        requireType(Type.EXTRACT);
        return indices;
    }

    @Override
    public int index() {
        requireType(Type.INJECT, Type.REPLACE, Type.UPDATE_ELEMENT);
        return indices.get(0);
    }

    @Override
    public int oldIndex() {
        requireType(Type.MOVE);
        return indices.get(0);
    }

    @Override
    public int newIndex() {
        requireType(Type.MOVE);
        return indices.get(1);
    }

    @Override
    public int length() {
        requireType(Type.MOVE);
        return indices.get(2);
    }

    @Override
    public IIntList newIndices() {
        requireType(Type.ORDER);
        return indices;
    }

    @NotNull
    @Override
    public Update<E> update() {
        requireType(Type.UPDATE_ELEMENT);
        assert null != updateRecord;
        return updateRecord;
    }

    @NotNull
    @Override
    public ListChangeEventReplication<E> replicate() {
        return new ListChangeEventReplicationImpl<>(this);
    }

    @Override
    public String toString() {
        return "type=" + type + ", " +
                "ints=" + indices + ", " +
                "oldElements=" + oldElements + ", " +
                "newElements=" + newElements;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        // Base event state held by AbstractChangeEvent must match before the fields here are
        // compared.
        if (!super.equals(obj)) {
            return false;
        }
        final ListChangeEventImpl<?> that = (ListChangeEventImpl<?>) obj;
        return this.type == that.type &&
                this.indices.equals(that.indices) &&
                this.oldElements.equals(that.oldElements) &&
                this.newElements.equals(that.newElements) &&
                Objects.equals(this.updateRecord, that.updateRecord);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals plus the base hash, so equal events get equal hashes.
        return Objects.hash(super.hashCode(), type, indices, oldElements, newElements, updateRecord);
    }

    private void requireType(Type... expectedTypes) {
        // Linear scan of the allowed types; for a MOVE event, index() checks INJECT, REPLACE and
        // UPDATE_ELEMENT, finds none and throws with the allowed list in the message.
        for (Type expectedType : expectedTypes) {
            if (this.type == expectedType) {
                return;
            }
        }
        throw new IllegalStateException(
                "wrong type " + type + ", expected was " + ObjectIterable.of(expectedTypes).toString());
    }
}
