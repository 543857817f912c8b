/*
 * Checks the argument, index, range and state checks of Checks by their results and exact
 * messages, and checks EventQueue.checkEventQueueThread from inside and outside a queue. The queue
 * here runs each posted event on a new thread and waits for it, so the test can assert right after
 * post returns.
 */
package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.string.Name;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class ChecksTest
{
    @Test
    void argumentTemplateTakesArgumentsInOrderAndAppendsTheRest()
    {
        // %s slots are filled in order, an int array shows its elements, and the argument left
        // over is appended in brackets: 1 of [2, 3] [extra].
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Checks.checkArgument(false, "%s of %s", 1, new int[] { 2, 3 }, "extra"));
        assertEquals("1 of [2, 3] [extra]", e.getMessage());
        // With a value first, a passing check returns that value and a failing one appends it to
        // the message as ", was 5".
        assertEquals(5, Checks.checkArgument(5, true, "never"));
        assertEquals("n, was 5", assertThrows(IllegalArgumentException.class, () -> Checks.checkArgument(5, false, "n")).getMessage());
    }

    @Test
    void indexAndRangeRules()
    {
        assertEquals(2, Checks.checkIndex(2, 3));
        // Valid indexes run from 0 to size - 1, so 3 fails for size 3.
        assertEquals("index (3) must be less than size (3)",
                assertThrows(IndexOutOfBoundsException.class, () -> Checks.checkIndex(3, 3)).getMessage());
        assertEquals("index (-1) must not be negative",
                assertThrows(IndexOutOfBoundsException.class, () -> Checks.checkIndex(-1, 3)).getMessage());
        Checks.checkRange(1, 2, 3);
        assertThrows(IndexOutOfBoundsException.class, () -> Checks.checkRange(2, 2, 3));
        // A null value fails as a state error, not as an argument error.
        assertThrows(IllegalStateException.class, () -> Checks.checkStateNotNull(null, "missing %s", "x"));
    }

    // the calling program's part: a queue that runs each event on a thread of its own
    private static final class ThreadPerEventQueue implements EventQueue
    {
        /**
         * Holds the thread of the latest posted event and stays set after that thread ends;
         * isEventQueueThread compares the current thread with it.
         */
        private Thread thread;

        @Override
        public @NotNull Name name()
        {
            return Name.of("test queue");
        }

        @Override
        public boolean isEventQueueThread()
        {
            return Thread.currentThread() == thread;
        }

        @Override
        public void post(@NotNull Runnable event)
        {
            // post starts the thread and joins it, so it returns only after the event has run.
            thread = new Thread(event);
            thread.start();
            try
            {
                thread.join();
            }
            catch (InterruptedException e)
            {
                // An interrupt while waiting is rethrown unchecked, since post declares no
                // exception.
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    void eventQueueThreadIsCheckedOnAndOffTheQueue()
    {
        EventQueue queue = new ThreadPerEventQueue();
        // Starts as an AssertionError so a failure is reported if the event never runs; the event
        // sets null on success or stores its own Throwable.
        AtomicReference<Throwable> failure = new AtomicReference<>(new AssertionError("event not run"));
        queue.post(() ->
        {
            try
            {
                queue.checkEventQueueThread();
                failure.set(null);
            }
            catch (Throwable t)
            {
                failure.set(t);
            }
        });
        assertNull(failure.get());
        // On the test thread, not the event's, the check throws IllegalStateException;
        // checkEventQueueThread is not overridden here, so it comes from EventQueue.
        assertThrows(IllegalStateException.class, queue::checkEventQueueThread);
    }
}
