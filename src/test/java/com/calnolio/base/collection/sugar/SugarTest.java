/*
 * Checks the stack's peek and pop variants on filled and empty stacks, and a counter that drops an
 * element once its count reaches zero.
 */
package com.calnolio.base.collection.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class SugarTest
{
    @Test
    void stackAndCounter()
    {
        WStack<String> stack = WStack.of();
        stack.push("a").push("b");
        // Trace: peek b, pop b, pop a, then on the empty stack the default z, an empty Optional
        // and nulls.
        assertEquals("b b a z Optional.empty null null", stack.peekOrNull() + " " + stack.pop() + " " + stack.pop() + " "
                + stack.popOrDefault("z") + " " + stack.popAsOptional() + " " + stack.peekOrNull() + " " + stack.popOrNull());
        assertThrows(NoSuchElementException.class, stack::pop);
        assertThrows(NoSuchElementException.class, stack::peek);

        WCounter<String> counter = WCounter.of();
        counter.inc("a").inc("b").inc("a").dec("b");
        List<String> counts = new ArrayList<>();
        counter.forEach(e -> counts.add(e.element() + "=" + e.count()));
        // b was raised once and lowered once, so it is gone: forEach shows only a=2, count is 0
        // and contains is false.
        assertEquals("[a=2] 0 false", counts + " " + counter.count("b") + " " + counter.contains("b"));
        assertThrows(NoSuchElementException.class, () -> counter.dec("b"));
        assertEquals(RCounter.Entry.of("a", 2), counter.first());
        // An entry needs a positive count, and lowering a missing element throws.
        assertThrows(IllegalArgumentException.class, () -> RCounter.Entry.of("a", 0));
    }
}
