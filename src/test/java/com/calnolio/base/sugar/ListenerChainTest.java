/*
 * Checks the chain helpers that keep listeners behind a single head object: inject adds one, fire
 * calls each in order, and extract removes one by equality or by predicate.
 */
package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ListenerChainTest
{
    /**
     * Fires the chain from head and returns the listeners seen, concatenated in firing order.
     */
    private static String fired(Object head)
    {
        StringBuilder seen = new StringBuilder();
        ListenerChain.<String>fire(head, seen::append);
        return seen.toString();
    }

    @Test
    void injectFireAndExtract()
    {
        // Starting from a null head, listeners fire in the order they were injected.
        Object head = ListenerChain.inject(ListenerChain.inject(ListenerChain.inject(ListenerChain.inject(null, "a"), "b"), "c"), "d");
        assertEquals("abcd", fired(head));
        head = ListenerChain.extract(head, "d");
        assertEquals("abc", fired(head));
        head = ListenerChain.extract(head, "b");
        assertEquals("ac", fired(head));
        head = ListenerChain.extractByPredicate(head, "c"::equals);
        // With one listener left, the head is that listener itself, not a chain around it.
        assertEquals("a", head);
        // Extracting a listener that is not there throws; removing the last one gives null, the
        // empty chain.
        assertThrows(NoSuchElementException.class, () -> ListenerChain.extract("a", "z"));
        assertNull(ListenerChain.extract(head, "a"));
    }
}
