/*
 * Describes an int value change with its old and new revisions, built through a static factory
 * over the internal implementation class.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.IntChangeEventImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Change event for changes in value of an RInt collection.
 */
public interface IntChangeEvent extends ChangeEvent<RInt, IntChangeEventReplication> {
    static IntChangeEvent of(@NotNull RInt collection, int oldRevision, int newRevision, int oldValue, int newValue) {
        return new IntChangeEventImpl(collection, oldRevision, newRevision, oldValue, newValue);
    }

    int oldValue();

    int newValue();

    /**
     * Narrows the inherited replicate result to the int-specific replication type, so callers need
     * no cast.
     */
    @Override
    @NotNull
    IntChangeEventReplication replicate();
}
