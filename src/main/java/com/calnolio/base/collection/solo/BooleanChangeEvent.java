/*
 * Describes a boolean value change with the revisions before and after it, built through a static
 * factory that hides the internal implementation class.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.BooleanChangeEventImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Change event for changes in value of an RBoolean collection.
 */
public interface BooleanChangeEvent extends ChangeEvent<RBoolean, BooleanChangeEventReplication> {
    static BooleanChangeEvent of(@NotNull RBoolean collection, int oldRevision, int newRevision, boolean oldVal, boolean newVal) {
        return new BooleanChangeEventImpl(collection, oldRevision, newRevision, oldVal, newVal);
    }

    boolean oldValue();

    boolean newValue();

    /**
     * True when the value after the change is true, whatever oldValue was.
     */
    default boolean isTrue() {
        return newValue();
    }

    /**
     * Always the opposite of isTrue.
     */
    default boolean isFalse() {
        return !newValue();
    }
}
