package com.calnolio.base.collection;

import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.Value;

import org.jetbrains.annotations.NotNull;

/**
 * Comprises details on how a collection has changed.
 */
public interface ChangeEvent<SOURCE extends RCollection, REPLICATION extends ChangeEventReplication> extends Value {

    /**
     * @return revision before change occurred
     */
    int oldRevision();

    /**
     * @return revision after change occurred
     */
    int newRevision();

    /**
     * @return source of event
     */
    @NotNull SOURCE source();

    /**
     * @return replication of this event
     */
    @NotNull REPLICATION replicate();

    /**
     * Checks if current old revision matches the specified one.
     *
     * @throws IllegalStateException if passed revision doesn't match this event's old one
     */
    default void checkRevision(int revision) {
        Checks.checkState(
                oldRevision() == revision,
                "revision (%s) doesn't match old revision of this event (%s)",
                revision,
                oldRevision()
        );
    }

}
