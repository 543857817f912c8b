/*
 * Holds multi-line text as an immutable list of Text lines, built by splitting a string at
 * newlines and serialized through BeamableObjectReader and ValueWriter. of(String) and
 * convert(String) both run parse, which turns "\r\n" into "\n" and either rejects or replaces
 * characters that Text does not accept; invalidReason repeats the same scan for isValid without
 * building anything. Null or empty input, empty lists and empty read results collapse to the
 * shared EMPTY instance, and equality and hashing depend only on the line list.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentDeeplyImmutableBeamableValue;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextBlock extends PersistentDeeplyImmutableBeamableValue implements ObjectIterable<Text>
{
	public static final BeamInfo<TextBlock> BEAM_INFO = BeamInfo.of(TextBlock.class, 779, 3436);
	public static final TextBlock EMPTY = new TextBlock(IList.of());


	public static TextBlock of(@Nullable String value)
	{
		// Throws IllegalArgumentException at the first character Text rejects; convert is the
		// lenient variant that substitutes instead.
		return (value == null || value.isEmpty()) ? EMPTY : new TextBlock(parse(value, false));
	}


	public static TextBlock of(@NotNull IList<Text> value)
	{
		return value.isEmpty() ? EMPTY : new TextBlock(value);
	}


	public static TextBlock convert(@Nullable String value)
	{
		return (value == null || value.isEmpty()) ? EMPTY : new TextBlock(parse(value, true));
	}


	public static boolean isValid(String input)
	{
		// A null input counts as valid here, because this check runs before invalidReason could
		// report it.
		return (input == null) || (invalidReason(input) == null);
	}


	@NoSuperJava
	private TextBlock(@NotNull IList<Text> lines)
	{
		this.lines = lines;

		BEAM_INFO.validate(this);
	}


	@NoSuperJava
	private TextBlock(BeamableObjectReader in) throws IOException
	{
		super(in);

		lines = in.position("lines").readBeamable(IList.class, r -> r.readBeamableParticle(Text.BEAM_INFO));

		in.validate(this, BEAM_INFO);
	}


	@NoSuperJava
	static @NotNull TextBlock read(BeamableObjectReader in) throws IOException
	{
		TextBlock result = new TextBlock(in);
		// Substitutes the shared EMPTY when the read list has no lines, matching what the factory
		// methods return for empty input.
		return result.isEmpty() ? EMPTY : result;
	}


	@NoSuperJava
	static void write(TextBlock object, ValueWriter out) throws IOException
	{
		out.writeBeamable(object.lines, ValueWriter::writeBeamableParticle);
	}


	@Override public BeamId beamId()
	{
		return BEAM_INFO.beamId();
	}


	@Override public boolean isEmpty()
	{
		return lines.isEmpty();
	}


	@Override public @NotNull ObjectIterator<Text> iterator()
	{
		return lines.iterator();
	}


	@Override public String toString()
	{
		return lines.toString("\n");
	}


	@Override public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		TextBlock textBlock = (TextBlock)o;
		return lines.equals(textBlock.lines);
	}


	@Override public int hashCode()
	{
		return Objects.hash(lines);
	}


	private static @NotNull IList<Text> parse(@NotNull String input, boolean replaceInvalid)
	{
		assert !input.isEmpty();

		// A lone newline yields one empty line; without this branch the loop would flush an empty
		// line and the trailing-newline rule would add another, giving two.
		if (input.equals("\n"))
			return IList.of(Text.EMPTY);

		IListBuilder<Text> result = IListBuilder.of();

		StringBuilder line = new StringBuilder();
		int length = input.length();
		for (int p = 0; p < length; p++)
		{
			int cp = input.codePointAt(p);

			// convert "\r\n" into "\n"
			if (cp == '\r' && p < length - 1 && input.codePointAt(p+1) == '\n')
			{
				cp = '\n';
				// Skipping the '\n' makes the pair flush a single line, so "a\r\nb" gives the
				// lines "a" and "b".
				p++;
			}

			// flush line at "\n"
			if (cp == '\n')
			{
				result.inject(Text.of(line.toString()));
				line.setLength(0);
				continue;
			}

			// append current code point if it is valid
			if (Text.isValid(cp))
			{
				line.appendCodePoint(cp);
			}
			else
			// replace invalid code-point if so desired
			if (replaceInvalid)
			{
				// One underscore replaces the whole code point, so an invalid astral character,
				// which takes two chars, becomes one char.
				line.append('_');
			}
			else
			{
				throw new IllegalArgumentException(invalidMessage(cp, p, input));
			}

			// codePointAt already consumed the low surrogate of a pair, so the index steps past
			// it.
			if (Strings.isAstralCodePoint(cp))
			{
				p++;
			}
		}

		if (line.length() > 0)
		{
			result.inject(Text.of(line.toString()));
		}
		else
		// If the input ends in a newline, we need to add an empty string as a last line to the
		// list of lines, because it means that there's a final empty line above the newline.
		if (input.codePointAt(length - 1) == '\n')
		{
			// For "a\n" the loop flushes "a" and ends with an empty buffer, so this adds "" and
			// the result is ["a", ""].
			result.inject(Text.EMPTY);
		}

		return result.build();
	}


	private static String invalidReason(String input)
	{
		if (input == null)
			return "null not allowed";

		int length = input.length();
		for (int p = 0; p < length; p++)
		{
			int cp = input.codePointAt(p);

			// allow "\r\n" instead of "\n"
			if (cp == '\r' && p < length - 1 && input.codePointAt(p+1) == '\n')
			{
				cp = '\n';
				p++;
			}

			// allow newlines
			if (cp == '\n')
				continue;

			// disallow characters that are not valid for a Text
			if (! Text.isValid(cp))
			{
				// Stops at the first invalid code point and returns the same message parse would
				// throw.
				return invalidMessage(cp, p, input);
			}

			if (Strings.isAstralCodePoint(cp))
			{
				p++;
			}
		}

		return null;
	}


	private static @NotNull String invalidMessage(int cp, int position, @NotNull String input)
	{
		if (Strings.isAstralCodePoint(cp))
		{
			// For an astral code point the message names both surrogate positions, p and p+1, each
			// with its UTF-16 value as four hex digits.
			return String.format(
					"no valid text block: illegal surrogate pair at %d (0x%s) and %d (0x%s), text block was '%s'",
					position, Numerics.toHex4(Character.highSurrogate(cp)),
					position+1, Numerics.toHex4(Character.lowSurrogate(cp)),
					input);
		}
		else
		{
			return String.format(
					"no valid text block: illegal char at %d (0x%s), text block was '%s'",
					position, Numerics.toHex4(cp),
					input);
		}
	}


	/**
	 * Each element is one line without its line break.
	 */
	public final @NotNull IList<Text> lines;
}
