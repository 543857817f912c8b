package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.string.Name;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class EventQueueTest
{
    private static EventQueue runningOn(Thread thread)
    {
        return new EventQueue()
        {
            @Override
            public @NotNull Name name()
            {
                return Name.of("queue");
            }

            @Override
            public boolean isEventQueueThread()
            {
                return Thread.currentThread() == thread;
            }

            @Override
            public void post(@NotNull Runnable event)
            {
                event.run();
            }
        };
    }

    @Test
    void checksTheCallingThread()
    {
        runningOn(Thread.currentThread()).checkEventQueueThread();
        assertThrows(IllegalStateException.class, runningOn(null)::checkEventQueueThread);
    }
}
