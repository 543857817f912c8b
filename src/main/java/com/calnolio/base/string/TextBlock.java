/*
 * Holds text as a list of Text lines, split at '\n' or "\r\n" by splitLines, either strictly (of,
 * which throws on invalid characters) or leniently (convert, which substitutes '_'). Null or empty
 * input, an empty line list and an empty deserialized block all return the shared EMPTY instance.
 * Scotty serialization writes only the line list and reads it back under the "lines" position.
 * isValid and findError walk the same splitting rules as splitLines without building any lines, so
 * a string passes isValid exactly when the strict of would accept it.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A block of text, held as its lines.
 * <p>
 * Lines are split at {@code '\n'} or {@code "\r\n"}; every other character must be valid {@link Text}.
 */
public final class TextBlock extends BeamableValue implements ObjectIterable<Text> {
    /** Scotty beam info */
    public static final BeamInfo<TextBlock> BEAM_INFO = BeamInfo.of(TextBlock.class, 779, 3436);

    public static final TextBlock EMPTY = new TextBlock(IList.of());


    @NotNull public final IList<Text> lines;

    /**
     * Strict factory: null or "" gives EMPTY, and any character that Text rejects raises
     * IllegalArgumentException.
     */
    public static TextBlock of(@Nullable final String value) {
        if (value == null || value.isEmpty()) return EMPTY;
        return new TextBlock(splitLines(value, false));
    }

    public static TextBlock of(@NotNull final IList<Text> lines) {
        if (lines.isEmpty()) return EMPTY;
        return new TextBlock(lines);
    }

    /**
     * Lenient factory: each invalid code point becomes a single '_' instead of raising an
     * exception.
     */
    public static TextBlock convert(@Nullable final String value) {
        if (value == null || value.isEmpty()) return EMPTY;
        return new TextBlock(splitLines(value, true));
    }


    @NoSuperJava
    private TextBlock(@NotNull final IList<Text> lines) {
        this.lines = lines;
        // Runs only after lines is assigned, so validation sees the complete value.
        BEAM_INFO.validate(this);
    }

    @NoSuperJava
    private TextBlock(final BeamableObjectReader reader) throws IOException {
        super(reader);
        lines = reader.position("lines").readBeamable(IList.class, valueReader -> valueReader.readBeamableParticle(Text.BEAM_INFO));
        reader.validate(this, BEAM_INFO);
    }

    @NoSuperJava
    @NotNull static TextBlock read(final BeamableObjectReader reader) throws IOException {
        final TextBlock value = new TextBlock(reader);
        // A stream holding zero lines yields the shared EMPTY rather than a new empty instance.
        return value.isEmpty() ? EMPTY : value;
    }

    @NoSuperJava
    static void write(final TextBlock value, final ValueWriter writer) throws IOException {
        writer.writeBeamable(value.lines, (GenericWriter<Text>) ValueWriter::writeBeamableParticle);
    }


    public static boolean isValid(final String block) {
        // Null is reported valid here, even though findError on its own would return an error
        // message for it.
        return block == null || findError(block) == null;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public boolean isEmpty() {
        return lines.isEmpty();
    }

    @NotNull @Override public ObjectIterator<Text> iterator() {
        return lines.iterator();
    }

    @Override
    public String toString() {
        // Lines are always joined with '\n', so input that used "\r\n" comes back with plain '\n'
        // separators.
        return lines.toString("\n");
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final TextBlock
                textBlock = (TextBlock) o;
        return lines.equals(textBlock.lines);
    }

    @Override
    public int hashCode() {
        // Hashes only lines, matching the fields that equals compares.
        return Objects.hash(lines);
    }


    /** Splits into lines; invalid characters are replaced by '_' if {@code lenient} is set, else they throw. */
    @NotNull private static IList<Text> splitLines(@NotNull final String text, final boolean lenient) {
        assert !text.isEmpty();

        // Without this case, "\n" would produce two empty lines, one at the newline and one from
        // the trailing-newline flush; here it gives one.
        if (text.equals("\n")) return IList.of(Text.EMPTY);

        final IListBuilder<Text> lines = IListBuilder.of();
        StringBuilder sb = new StringBuilder();
        final int length = text.length();
        for (int i = 0; i < length; i++) {
            int ch = text.codePointAt(i);
            // A "\r\n" pair is treated as a single '\n', and i skips the '\r' so the '\n' is not
            // seen twice; a lone '\r' falls through to the validity check.
            if (ch == '\r' && i < length - 1 && text.codePointAt(i + 1) == '\n') {
                ch = '\n';
                i++;
            }
            if (ch == '\n') {
                lines.inject(Text.of(sb.toString()));
                sb.setLength(0);
                continue;
            }

            if (Text.isValid(ch)) {
                sb.appendCodePoint(ch);
            } else if (lenient) {
                sb.append('_');
            } else {
                throw new IllegalArgumentException(invalidMessage(ch, i, text));
            }
            // A supplementary code point spans two chars, so the low surrogate is skipped;
            // reported indices always point at the first char.
            if (Strings.isAstralCodePoint(ch)) i++;
        }
        // Flushes the last line, and a trailing newline adds an empty line: "a\n" and "a\r\n" both
        // give ["a", ""].
        if (sb.length() > 0) {
            lines.inject(Text.of(sb.toString()));
        } else if (text.codePointAt(length - 1) == '\n') {
            lines.inject(Text.EMPTY);
        }
        return lines.build();
    }


    private static String findError(final String block) {
        if (block == null) return "null not allowed";

        final int length = block.length();
        for (int i = 0; i < length; i++) {
            int ch = block.codePointAt(i);
            // Mirrors the pairing in splitLines so that both methods accept exactly the same
            // strings.
            if (ch == '\r' && i < length - 1 && block.codePointAt(i + 1) == '\n') {
                i++;
                ch = '\n';
            }
            if (ch == '\n') continue;

            if (!Text.isValid(ch)) return invalidMessage(ch, i, block);
            if (Strings.isAstralCodePoint(ch)) i++;
        }
        return null;
    }

    @NotNull private static String invalidMessage(final int ch, final int index, @NotNull final String block) {
        // A supplementary character is reported as its high surrogate at index and its low
        // surrogate at index + 1.
        if (Strings.isAstralCodePoint(ch))
            return String.format("no valid text block: illegal surrogate pair at %d (0x%s) and %d (0x%s), text block was '%s'", index, Numerics.toHex4(Character.highSurrogate(ch)), index + 1, Numerics.toHex4(Character.lowSurrogate(ch)), block);
        else
            return String.format("no valid text block: illegal char at %d (0x%s), text block was '%s'", index, Numerics.toHex4(ch), block);
    }
}
