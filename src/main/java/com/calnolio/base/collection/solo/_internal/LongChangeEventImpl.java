/*
 * Immutable record of one change to an RLong, keeping the long before and after alongside the
 * revision pair the base class holds. replicate passes this event to
 * LongChangeEventReplicationImpl. Equality and hashing build on the inherited versions and add
 * both values.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.solo.LongChangeEvent;
import com.calnolio.base.collection.solo.LongChangeEventReplication;
import com.calnolio.base.collection.solo.RLong;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class LongChangeEventImpl
    extends AbstractChangeEvent<RLong, LongChangeEventReplication>
    implements LongChangeEvent {

    private final long oldValue;
    private final long newValue;

    public LongChangeEventImpl(
        @NotNull final RLong source,
        final int previousRevision, final int nextRevision, final long oldValue,
        final long newValue) {
        super(source, previousRevision, nextRevision);

        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public long oldValue() {
        return oldValue;
    }

    @Override
    public long newValue() {
        return newValue;
    }

    @NotNull
    @Override
    public LongChangeEventReplication replicate() {
        return new LongChangeEventReplicationImpl(this);
    }

    @Override
    public String toString() {
        // Prints only the two values, for example oldValue=10, newValue=20, and leaves revisions
        // out.
        return "oldValue=" + oldValue
            + ", newValue=" + newValue;
    }

    @SuppressWarnings("NonFinalFieldReferenceInEquals")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final LongChangeEventImpl that = (LongChangeEventImpl)obj;
        // Longs are compared with == because, unlike doubles, they have no NaN or signed zero; the
        // base comparison has already passed by this point.
        return oldValue == that.oldValue && newValue == that.newValue;
    }

    @Override
    public int hashCode() {
        // Mixes super.hashCode() with both longs, matching the fields that equals checks.
        return Objects.hash(super.hashCode(), oldValue, newValue);
    }
}
