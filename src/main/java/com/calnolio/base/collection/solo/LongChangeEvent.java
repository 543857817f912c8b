package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.solo._internal.LongChangeEventImpl;

import org.jetbrains.annotations.NotNull;

/**
 * Change event for changes in value of an RLong collection.
 */
public interface LongChangeEvent extends ChangeEvent<RLong, LongChangeEventReplication> {
    static LongChangeEvent of(@NotNull RLong collection, int kind, int sequence, long oldValue, long newValue) {
        return new LongChangeEventImpl(collection, kind, sequence, oldValue, newValue);
    }

    long oldValue();

    long newValue();

    @Override
    @NotNull
    LongChangeEventReplication replicate();
}
