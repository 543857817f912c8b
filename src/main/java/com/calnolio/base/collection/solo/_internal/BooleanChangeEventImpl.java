/*
 * Immutable record of one boolean solo change. The source and the previous and next revisions go
 * to AbstractChangeEvent, and this class adds the old and new values. replicate wraps the event in
 * a BooleanChangeEventReplicationImpl built from it.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.solo.BooleanChangeEvent;
import com.calnolio.base.collection.solo.BooleanChangeEventReplication;
import com.calnolio.base.collection.solo.RBoolean;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class BooleanChangeEventImpl extends AbstractChangeEvent<RBoolean, BooleanChangeEventReplication> implements BooleanChangeEvent {

    private final boolean oldVal;
    private final boolean newVal;

    public BooleanChangeEventImpl(
            @NotNull RBoolean source, int previousRevision, int nextRevision,
            boolean oldVal, boolean newVal
    ) {
        super(source, previousRevision, nextRevision);
        this.oldVal = oldVal;
        this.newVal = newVal;
    }

    @Override
    public boolean oldValue() {
        return oldVal;
    }

    @Override
    public boolean newValue() {
        return newVal;
    }

    @Override
    public @NotNull BooleanChangeEventReplication replicate() {
        return new BooleanChangeEventReplicationImpl(this);
    }

    @Override
    public String toString() {
        // Yields, for example, oldValue=false, newValue=true; source and revisions are left out.
        return "oldValue=" + oldVal +
                ", newValue=" + newVal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        BooleanChangeEventImpl that = (BooleanChangeEventImpl) o;
        return oldVal == that.oldVal && newVal == that.newVal;
    }

    @Override
    public int hashCode() {
        // Hashes newVal alongside the inherited hash but not oldVal. This stays consistent with
        // equals, which compares both values, because equal events always share newVal.
        return Objects.hash(super.hashCode(), newVal);
    }
}
