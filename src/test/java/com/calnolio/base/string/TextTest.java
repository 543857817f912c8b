package com.calnolio.base.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.scotty.Scotty;

import org.junit.jupiter.api.Test;

class TextTest
{
    @Test
    void textIsNormalizedAndHoldsOnlyTextChars()
    {
        assertEquals("\u00e9", Text.of("e\u0301").value);
        assertSame(Text.EMPTY, Text.of(null));
        assertFalse(Text.isValid("a\tb"));
        assertEquals("no valid text: illegal char at 1 (0x0007), text was 'a\u0007'",
                assertThrows(IllegalArgumentException.class, () -> Text.of("a\u0007")).getMessage());
        assertEquals(Text.of("t\uD83D\uDE00"), Scotty.replicate(Text.of("t\uD83D\uDE00")));
    }

    @Test
    void textBlockSplitsLines()
    {
        TextBlock block = TextBlock.of("one\r\ntwo\n");
        assertEquals("[one, two, ]", block.lines.toString());
        assertEquals("one\ntwo\n", block.toString());
        assertEquals(block, Scotty.replicate(block));
        assertSame(TextBlock.EMPTY, Scotty.replicate(TextBlock.of("")));
        assertEquals("a_b\nc", TextBlock.convert("a\u0007b\nc").toString());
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
        assertFalse(Qid.isValid("a..b") || Qid.isValid("a.1"));
        assertEquals("invalid id, was 1a", assertThrows(IllegalArgumentException.class, () -> Id.of("1a")).getMessage());
        assertEquals("duplicate space not allowed, was 'A  B'", assertThrows(IllegalArgumentException.class, () -> Name.of("A  B")).getMessage());
        assertEquals("invalid id in qid a..b, id was ", assertThrows(IllegalArgumentException.class, () -> Qid.of("a..b")).getMessage());
        assertEquals(Qid.of("a.b"), Scotty.replicate(Qid.of("a.b")));
        assertEquals(Name.of("Ann Lee"), Scotty.replicate(Name.of("Ann Lee")));
    }
}
