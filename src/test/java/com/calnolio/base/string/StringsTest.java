package com.calnolio.base.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.IntIterator;

import org.junit.jupiter.api.Test;

class StringsTest
{
    @Test
    void partsAroundSeparators()
    {
        assertEquals("[a, b, , c]", Strings.split("a.b..c", '.').toString());
        assertEquals("[abc]", Strings.split("abc", '.').toString());
        assertEquals("k", Strings.leftOrThrow("k::v::w", "::"));
        assertEquals("w", Strings.rightOrThrow("k::v::w", "::"));
        assertEquals("v", Strings.midOrThrow("k::v;w", "::", ";"));
        assertEquals("cd", Strings.rightOrThrow("abcd", 2));
        assertEquals(3, Strings.lastIndexOfOrThrow("abcabc", "a"));
        assertThrows(IllegalArgumentException.class, () -> Strings.indexOfOrThrow("abc", "x"));
        assertThrows(IllegalArgumentException.class, () -> Strings.leftOrThrow("abc", ""));
    }

    @Test
    void codePointsSpanSurrogatePairs()
    {
        IntIterator it = Strings.codePointsOf("a\uD83D\uDE00b").iterator();
        StringBuilder seen = new StringBuilder();
        while (it.hasNext())
        {
            seen.append(Integer.toHexString(it.next())).append(' ');
        }
        assertEquals("61 1f600 62 ", seen.toString());
    }
}
