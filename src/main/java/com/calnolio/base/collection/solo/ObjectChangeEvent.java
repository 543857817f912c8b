/*
 * Describes a change of an object value of type E with its old and new revisions, built through a
 * generic static factory over the internal implementation class.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.ObjectChangeEventImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Change event for changes in value of an RObject collection.
 */
public interface ObjectChangeEvent<E> extends ChangeEvent<RObject<E>, ObjectChangeEventReplication<E>> {
    /**
     * Both values are marked non-null, so a change to or from null cannot be expressed here.
     */
    static <E> ObjectChangeEvent<E> of(@NotNull RObject<E> collection, int oldRevision, int newRevision,
                                       @NotNull E oldVal, @NotNull E newVal) {
        return new ObjectChangeEventImpl<>(collection, oldRevision, newRevision, oldVal, newVal);
    }

    @NotNull
    E oldValue();

    @NotNull
    E newValue();

    /**
     * Narrows replicate to the replication type for the same E.
     */
    @Override
    @NotNull
    ObjectChangeEventReplication<E> replicate();
}
