/*
 * Describes a long value change with its old and new revisions, built through a static factory
 * over the internal implementation class.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.LongChangeEventImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Change event for changes in value of an RLong collection.
 */
public interface LongChangeEvent extends ChangeEvent<RLong, LongChangeEventReplication> {
    static LongChangeEvent of(@NotNull RLong collection, int oldRevision, int newRevision, long oldValue, long newValue) {
        return new LongChangeEventImpl(collection, oldRevision, newRevision, oldValue, newValue);
    }

    long oldValue();

    long newValue();

    /**
     * Narrows the inherited replicate result to the long-specific replication type, so callers
     * need no cast.
     */
    @Override
    @NotNull
    LongChangeEventReplication replicate();
}
