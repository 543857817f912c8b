package com.calnolio.base.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ChecksTest
{
    @Test
    void argumentTemplateTakesArgumentsInOrderAndAppendsTheRest()
    {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> Checks.checkArgument(false, "%s of %s", 1, new int[] { 2, 3 }, "extra"));
        assertEquals("1 of [2, 3] [extra]", e.getMessage());
        assertEquals(5, Checks.checkArgument(5, true, "never"));
        assertEquals("n, was 5", assertThrows(IllegalArgumentException.class, () -> Checks.checkArgument(5, false, "n")).getMessage());
    }

    @Test
    void indexAndRangeRules()
    {
        assertEquals(2, Checks.checkIndex(2, 3));
        assertEquals("index (3) must be less than size (3)",
                assertThrows(IndexOutOfBoundsException.class, () -> Checks.checkIndex(3, 3)).getMessage());
        assertEquals("index (-1) must not be negative",
                assertThrows(IndexOutOfBoundsException.class, () -> Checks.checkIndex(-1, 3)).getMessage());
        Checks.checkRange(1, 2, 3);
        assertThrows(IndexOutOfBoundsException.class, () -> Checks.checkRange(2, 2, 3));
        assertThrows(IllegalStateException.class, () -> Checks.checkStateNotNull(null, "missing %s", "x"));
    }
}
