/*
 * Checks the string helpers of Strings and Text: splitting at a separator, the OrThrow lookups
 * that fail with IllegalArgumentException, walking code points over surrogate pairs, and
 * UnicodeCategory lookups for chars and code points.
 */
package com.calnolio.base.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StringsTest
{
    @Test
    void partsAroundSeparators()
    {
        // Two separators in a row give an empty part between them.
        assertEquals("[a, b, , c]", Strings.split("a.b..c", '.').toString());
        // leftOrThrow cuts at the first separator and rightOrThrow after the last, so both skip
        // the middle v.
        assertEquals("k", Strings.leftOrThrow("k::v::w", "::"));
        assertEquals("w", Strings.rightOrThrow("k::v::w", "::"));
        // midOrThrow looks for the second separator only after the first one.
        assertEquals("v", Strings.midOrThrow("k::v;w", "::", ";"));
        assertEquals(3, Strings.lastIndexOfOrThrow("abcabc", "a"));
        assertThrows(IllegalArgumentException.class, () -> Strings.indexOfOrThrow("abc", "x"));
        assertEquals("string (k::v) doesn't contain second separator (;) after first separator (::)",
                assertThrows(IllegalArgumentException.class, () -> Strings.midOrThrow("k::v", "::", ";")).getMessage());
        // An empty separator is refused.
        assertThrows(IllegalArgumentException.class, () -> Strings.leftOrThrow("k::v", ""));
    }

    @Test
    void sweetCharSequenceWalksCodePoints()
    {
        // The emoji is one code point, 0x1F600, written as a surrogate pair of two chars.
        Text t = Text.of("a.\uD83D\uDE00.b");
        // toArray yields code points, so five values for six chars.
        assertEquals("[97, 46, 128512, 46, 98]", Arrays.toString(t.toArray()));
        assertEquals("[97, 128512]", Arrays.toString(Strings.codePointsOf("a\uD83D\uDE00").toArray()));
        assertEquals("[a, \uD83D\uDE00, b]", t.split('.').toString());
        // The last dot is at 4, counted in chars with the emoji as two; counted in code points it
        // would be 3.
        assertEquals("\uD83D\uDE00 b 4", t.midOrThrow(".", ".") + " " + t.rightOrThrow(".") + " " + t.lastIndexOfOrThrow("."));
        assertTrue(t.startsWith("a.") && t.contains("b") && !t.isEmpty() && Text.EMPTY.isEmpty());
    }

    @Test
    void unicodeCategoriesOfCharsAndCodePoints()
    {
        assertEquals("NUMBER_DIGIT_NUMBER SEPARATOR_SPACE CONTROL_CONTROL LETTER_OTHER SYMBOL_OTHER SEPARATOR_LINE",
                UnicodeCategory.ofChar('7') + " " + UnicodeCategory.ofChar(' ') + " " + UnicodeCategory.ofChar('\n') + " "
                        + UnicodeCategory.ofChar('\u4e2d') + " " + UnicodeCategory.ofCodePoint(0x1F600) + " " + UnicodeCategory.ofChar('\u2028'));
        // A no-break space counts as space; tab and the line separator are not text chars.
        assertEquals("true true false false", UnicodeCategory.ofChar('7').isDigit() + " " + UnicodeCategory.ofChar('\u00a0').isSpace()
                + " " + UnicodeCategory.ofChar('\t').isText() + " " + UnicodeCategory.SEPARATOR_LINE.isText());
        assertTrue(UnicodeCategory.LETTER_UPPERCASE.containsChar('Q') && UnicodeCategory.SYMBOL_OTHER.containsCodePoint(0x1F600));
    }
}
