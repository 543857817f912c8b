/*
 * Immutable record of one change to an RInt: the revision pair given to the base class plus the
 * int before and after. replicate wraps this event in an IntChangeEventReplicationImpl, which
 * keeps only the new value and the revisions. Equality and hashing extend the inherited versions
 * with both values.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.solo.IntChangeEvent;
import com.calnolio.base.collection.solo.IntChangeEventReplication;
import com.calnolio.base.collection.solo.RInt;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class IntChangeEventImpl
    extends AbstractChangeEvent<RInt, IntChangeEventReplication>
    implements IntChangeEvent {

    private final int oldValue;
    private final int newValue;

    public IntChangeEventImpl(
        @NotNull final RInt source,
        final int previousRevision, final int nextRevision,
        final int oldValue, final int newValue) {
        super(source, previousRevision, nextRevision);

        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public int oldValue() {
        return oldValue;
    }

    @Override
    public int newValue() {
        return newValue;
    }

    @NotNull
    @Override
    public IntChangeEventReplication replicate() {
        return new IntChangeEventReplicationImpl(this);
    }

    @Override
    public String toString() {
        // Shows only the values, for example oldValue=3, newValue=5; revisions are left out.
        return "oldValue=" + oldValue
            + ", newValue=" + newValue;
    }

    @SuppressWarnings("NonFinalFieldReferenceInEquals")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // The base comparison runs first, and the two ints are checked only when it passes.
        // hashCode mixes in super.hashCode() the same way, so equal events hash alike.
        if (!super.equals(obj)) return false;
        final IntChangeEventImpl that = (IntChangeEventImpl)obj;
        return oldValue == that.oldValue && newValue == that.newValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), oldValue, newValue);
    }
}
