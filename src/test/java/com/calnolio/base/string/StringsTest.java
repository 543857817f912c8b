package com.calnolio.base.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringsTest
{
    @Test
    void partsAroundSeparators()
    {
        assertEquals("[a, b, , c]", Strings.split("a.b..c", '.').toString());
        assertEquals("k", Strings.leftOrThrow("k::v::w", "::"));
        assertEquals("w", Strings.rightOrThrow("k::v::w", "::"));
        assertEquals("v", Strings.midOrThrow("k::v;w", "::", ";"));
        assertEquals(3, Strings.lastIndexOfOrThrow("abcabc", "a"));
        assertThrows(IllegalArgumentException.class, () -> Strings.indexOfOrThrow("abc", "x"));
    }
}
