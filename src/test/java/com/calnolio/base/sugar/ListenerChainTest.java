package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ListenerChainTest
{
    private static List<String> fired(Object head)
    {
        List<String> seen = new ArrayList<>();
        ListenerChain.<String>fire(head, seen::add);
        return seen;
    }

    @Test
    void injectFireAndExtract()
    {
        Object head = ListenerChain.inject(ListenerChain.inject(ListenerChain.inject(ListenerChain.inject(null, "a"), "b"), "c"), "d");
        assertEquals(List.of("a", "b", "c", "d"), fired(head));
        head = ListenerChain.extract(head, "d");
        assertEquals(List.of("a", "b", "c"), fired(head));
        head = ListenerChain.extract(head, "b");
        assertEquals(List.of("a", "c"), fired(head));
        head = ListenerChain.extractByPredicate(head, "c"::equals);
        assertEquals("a", head);
        assertThrows(NoSuchElementException.class, () -> ListenerChain.extract("a", "z"));
        assertNull(ListenerChain.extract(head, "a"));
        assertEquals(List.of(), fired(null));
    }
}
