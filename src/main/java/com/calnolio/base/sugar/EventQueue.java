/*
 * Describes a named queue accepting posted Runnable events, which can report whether the current
 * thread is its event thread.
 */
package com.calnolio.base.sugar;

import com.calnolio.base.string.Name;

import org.jetbrains.annotations.NotNull;

public interface EventQueue
{
    @NotNull Name name();

    boolean isEventQueueThread();

    /**
     * Throws IllegalStateException with no message when called from any other thread.
     */
    default void checkEventQueueThread()
    {
        Checks.checkState(isEventQueueThread());
    }

    // Posts an event to the event queue.
    void post(@NotNull Runnable event);
}
