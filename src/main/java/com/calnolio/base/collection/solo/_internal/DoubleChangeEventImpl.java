/*
 * Immutable record of one change to an RDouble, holding the value before and after plus the
 * revision pair passed to the base class. replicate hands this event to
 * DoubleChangeEventReplicationImpl, which keeps only the new value and the revisions. Equality
 * combines the inherited comparison with both values.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.solo.DoubleChangeEvent;
import com.calnolio.base.collection.solo.DoubleChangeEventReplication;
import com.calnolio.base.collection.solo.RDouble;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DoubleChangeEventImpl
    extends AbstractChangeEvent<RDouble, DoubleChangeEventReplication>
    implements DoubleChangeEvent {

    private final double oldValue;
    private final double newValue;

    public DoubleChangeEventImpl(
        @NotNull final RDouble source,
        final int previousRevision, final int nextRevision, final double oldValue,
        final double newValue) {
        super(source, previousRevision, nextRevision);

        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    @Override
    public double oldValue() {
        return oldValue;
    }

    @Override
    public double newValue() {
        return newValue;
    }

    @NotNull
    @Override
    public DoubleChangeEventReplication replicate() {
        return new DoubleChangeEventReplicationImpl(this);
    }

    @Override
    public String toString() {
        // Only the two values are shown; the source and revisions are left out.
        return "oldValue=" + oldValue
            + ", newValue=" + newValue;
    }

    @SuppressWarnings("NonFinalFieldReferenceInEquals")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;
        final DoubleChangeEventImpl that = (DoubleChangeEventImpl)obj;
        // Double.compare is used instead of ==, so two events whose values are both NaN are equal,
        // while 0.0 and -0.0 are not. This matches the boxed Double hashes that Objects.hash
        // builds.
        return Double.compare(that.oldValue, oldValue) == 0
            && Double.compare(that.newValue, newValue) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), oldValue, newValue);
    }
}
