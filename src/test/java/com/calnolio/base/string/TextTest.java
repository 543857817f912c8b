package com.calnolio.base.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.scotty.TransporterSettings;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class TextTest
{
    private static <T extends Beamable> T beamed(T value, Class<T> type) throws IOException
    {
        return Scotty.materialize(Scotty.beam(TransporterSettings.Version.V9, TransporterSettings.Encoding.BINARY, value), type);
    }

    @Test
    void textIsNormalizedAndHoldsOnlyTextChars()
    {
        assertEquals("\u00e9", Text.of("e\u0301").value);
        assertSame(Text.EMPTY, Text.of(null));
        assertTrue(Text.isValid("a b\uD83D\uDE00"));
        assertFalse(Text.isValid("a\tb"));
        assertEquals("no valid text: illegal char at 1 (0x0007), text was 'a\u0007'",
                assertThrows(IllegalArgumentException.class, () -> Text.of("a\u0007")).getMessage());
    }

    @Test
    void textBlockSplitsLines()
    {
        TextBlock block = TextBlock.of("one\r\ntwo\n");
        assertEquals("[one, two, ]", block.lines.toString());
        assertEquals("one\ntwo\n", block.toString());
        assertEquals("a_b\nc", TextBlock.convert("a\u0007b\nc").toString());
        assertFalse(TextBlock.isValid("a\u0007"));
        assertThrows(IllegalArgumentException.class, () -> TextBlock.of("a\u0007"));
    }

    @Test
    void idNameAndQidRules()
    {
        assertEquals("true false false true true false",
                Id.isValid("a1") + " " + Id.isValid("1a") + " " + Id.isValid("_") + " " + Id.isValid("_a") + " " + Id.isValid("$x") + " " + Id.isValid("a-b"));
        assertEquals("true false false false false",
                Name.isValid("Ann Lee") + " " + Name.isValid(" Ann") + " " + Name.isValid("Ann ") + " " + Name.isValid("A  B") + " " + Name.isValid(""));
        assertEquals("[com, calnolio, x]", Qid.of("com.calnolio.x").ids().toString());
        assertFalse(Qid.isValid("a..b"));
        assertFalse(Qid.isValid("a.1"));
    }

    @Test
    void stringValuesBeam() throws IOException
    {
        TextBlock block = TextBlock.of("one\ntwo");
        assertEquals(block, beamed(block, TextBlock.class));
        assertSame(TextBlock.EMPTY, beamed(TextBlock.EMPTY, TextBlock.class));
        assertEquals(Qid.of("a.b"), beamed(Qid.of("a.b"), Qid.class));
        assertEquals(Name.of("Ann Lee"), beamed(Name.of("Ann Lee"), Name.class));
        assertEquals(Id.of("x"), beamed(Id.of("x"), Id.class));
        assertEquals(Text.of("t"), beamed(Text.of("t"), Text.class));
    }
}
