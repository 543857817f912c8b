/*
 * Holds a normalized string whose code points must all fall in a text category of UnicodeCategory,
 * so '\n' and other controls, format, surrogate, private-use and unassigned chars and line or
 * paragraph separators are rejected. Callers go through of and the validating constructor, while
 * read builds through ofNonEmpty and validates afterwards via the reader; both checks run
 * findInvalid through BEAM_INFO.
 */
package com.calnolio.base.string;

import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Factory;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.string._internal.AbstractSweetCharSequence;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A string that contains only valid text characters (see {@link UnicodeCategory#isText()}).
 * <br>
 * Notes:
 * <ul>
 * <li>For an empty text use {@link #EMPTY}.</li>
 * </ul>
 */
public final class Text extends AbstractSweetCharSequence {

    /** Beam info for Scotty; its check rejects strings with invalid characters. */
    public static final BeamInfo<Text> BEAM_INFO = BeamInfo.ofParticle(Text.class, 779, 3142).check(text -> findInvalid(text.value)).build();


    public static final Text EMPTY = new Text("");


    public static Text of(@Nullable final String text) {
        // Null and "" both return the shared EMPTY instead of a new instance.
        if (text == null || text.isEmpty()) return EMPTY;
        return new Text(text);
    }

    @NoSuperJava
    private Text(final String text) {
        this(text, true);
        // Runs after the delegated constructor, so BEAM_INFO's findInvalid check applies to the
        // fully built instance.
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private Text(final String text, final boolean validated) {
        super(Strings.normalize(text));
    }

    @Factory
    private static Text ofNonEmpty(final String text) {
        // Non-empty input becomes a new unchecked instance; read validates it right after.
        if (text == null || !text.isEmpty()) return new Text(text, true);
        return EMPTY;
    }

    @NoSuperJava
    static Text read(final BeamableParticleReader reader) throws IOException {
        final Text value = ofNonEmpty(reader.readString());
        reader.validate(value, BEAM_INFO);
        return value;
    }

    @NoSuperJava
    static void write(final Text value, final BeamableParticleWriter writer) throws IOException {
        $write(writer, value);
    }


    public static boolean isValid(final int ch) {
        return UnicodeCategory.ofCodePoint(ch).isText();
    }

    public static boolean isValid(@Nullable String text) {
        // Null counts as valid here because the null test short-circuits before findInvalid, which
        // itself reports null as an error.
        return text == null || findInvalid(text) == null;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }


    static String findInvalid(final String text) {
        if (text == null) return "null not allowed";

        final int length = text.length();
        // Walks by char index: codePointAt returns the whole code point when a high surrogate is
        // followed by a low one, and a lone surrogate comes back as itself, which falls in
        // CONTROL_SURROGATE and fails the check.
        for (int i = 0; i < length; i++) {
            final int ch = text.codePointAt(i);
            if (!isValid(ch)) {
                return invalidMessage(ch, i, text);
            }
            // Skips the second char of a pair so it is not read again as a lone low surrogate; a
            // pair at 3 and 4 moves i from 3 to 5.
            if (Strings.isAstralCodePoint(ch)) i++;
        }
        return null;
    }

    @NotNull private static String invalidMessage(final int ch, final int index, @NotNull final String text) {
        // For a pair, the message names both char indexes and splits the code point back into its
        // high and low surrogates.
        if (Strings.isAstralCodePoint(ch))
            return String.format("no valid text: illegal surrogate char pair at %d (0x%s) and %d (0x%s), text was '%s'", index, Numerics.toHex4(Character.highSurrogate(ch)), index + 1, Numerics.toHex4(Character.lowSurrogate(ch)), text);
        else
            return String.format("no valid text: illegal char at %d (0x%s), text was '%s'", index, Numerics.toHex4(ch), text);
    }
}
