/*
 * Builds an iterable from the two abstract bases alone: hasNext and provideNext on the iterator,
 * iterator on the iterable. Checks that toString, reversed and mapToInt all work from that one
 * iterator, and that next throws once the iterator is used up.
 */
package com.calnolio.base.collection.iterate.underthehood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;

class AbstractObjectIteratorTest
{
    @Test
    void ownIterableGetsViewsAndToString()
    {
        AbstractObjectIterable<Integer> countdown = new AbstractObjectIterable<>()
        {
            @Override
            public @NotNull ObjectIterator<Integer> iterator()
            {
                return new AbstractObjectIterator<>()
                {
                    // Each iterator starts its own countdown, so every view gets a fresh 3, 2, 1.
                    private int next = 3;

                    @Override
                    public boolean hasNext()
                    {
                        return next > 0;
                    }

                    @Override
                    protected @NotNull Integer provideNext()
                    {
                        // The post-decrement returns the current value, giving 3, 2, 1 and
                        // stopping when hasNext sees 0.
                        return next--;
                    }
                };
            }
        };
        assertEquals("[3, 2, 1] [1, 2, 3] 6", countdown + " " + countdown.reversed() + " " + countdown.mapToInt(i -> i).sum());
        ObjectIterator<Integer> it = countdown.iterator();
        it.forEachRemaining(i -> { });
        // provideNext has no end check, so the base next is expected to throw after hasNext turns
        // false.
        assertThrows(NoSuchElementException.class, it::next);
    }
}
