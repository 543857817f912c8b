/*
 * Describes a double value change with its old and new revisions, built through a static factory
 * over the internal implementation class.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.DoubleChangeEventImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Change event for changes in value of an RDouble collection.
 */
public interface DoubleChangeEvent extends ChangeEvent<RDouble, DoubleChangeEventReplication> {
    static DoubleChangeEvent of(@NotNull RDouble collection, int oldRevision, int newRevision, double oldValue, double newValue) {
        return new DoubleChangeEventImpl(collection, oldRevision, newRevision, oldValue, newValue);
    }

    double oldValue();

    double newValue();

    /**
     * Narrows the inherited replicate result to the double-specific replication type, so callers
     * need no cast.
     */
    @Override
    @NotNull
    DoubleChangeEventReplication replicate();
}
