/*
 * Base class for change events that carry the changed source collection plus the revision before
 * and after the change. Subclasses pass all three values to the constructor, which checks the
 * revisions. The accessors are final, so subclasses cannot change what they report. Equality
 * requires the same concrete class, the same revisions and an equal source.
 */
package com.calnolio.base.collection._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.sugar.Checks;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractChangeEvent<SOURCE extends RCollection, REPLICATION extends ChangeEventReplication>
        implements ChangeEvent<SOURCE, REPLICATION>
{
    @NotNull
    private final SOURCE source;
    private final int previousRevision;
    private final int nextRevision;

    protected AbstractChangeEvent(
            @NotNull SOURCE source,
            int previousRevision,
            int nextRevision
    ) {
        // Revisions of -1 pass the check as unknown, so (-1, 3) is accepted while (-2, 3) fails.
        // No order between the two is required, so (5, 2) also passes.
        this.source = source;
        this.previousRevision = previousRevision;
        this.nextRevision = nextRevision;

        Checks.checkArgument(
                previousRevision >= RCollection.UNKNOWN_REVISION && nextRevision >= RCollection.UNKNOWN_REVISION,
                "invalid revisions: old was %s, new was %s",
                previousRevision,
                nextRevision
        );
    }

    @Override
    public final int oldRevision() {
        return previousRevision;
    }

    @Override
    public final int newRevision() {
        return nextRevision;
    }

    @NotNull
    @Override
    public final SOURCE source() {
        return source;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass keeps instances of different subclasses from being equal even when
        // their fields match; fields declared by subclasses are not compared here.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractChangeEvent<?, ?> that = (AbstractChangeEvent<?, ?>) o;
        return previousRevision == that.previousRevision
                && nextRevision == that.nextRevision
                && source.equals(that.source);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, which keeps the two methods
        // consistent.
        return Objects.hash(source, previousRevision, nextRevision);
    }

}
