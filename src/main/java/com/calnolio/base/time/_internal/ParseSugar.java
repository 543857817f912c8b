/*
 * Static helpers that check and parse numeric text at fixed positions, throwing IOException with
 * the whole input in the message when the text does not fit. Callers check separators and lengths
 * with the ensure methods, then read fixed-width digit groups through parseNN and parseNNNN, both
 * built on parseDigitAt, which also guards the index. split breaks unit-tagged text such as
 * 1.5H-2M into Part objects holding digits, unit character, period offset and sign. Part.integer
 * and Part.fraction then pass that text to parseInteger and parseFraction. No state is kept.
 */
package com.calnolio.base.time._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.io.IOException;
import java.util.Arrays;

/**
 * Sugar for parsing tasks.
 */
public final class ParseSugar {

    private ParseSugar() {
    }

    public static String extractTimePart(String ymd) {
        int i = ymd.indexOf('T');
        // Returns everything after the first T, or the whole input when there is none; xT10:30
        // gives 10:30.
        return (i == -1) ? ymd : ymd.substring(i + 1);
    }

    public static void ensureChar(String value, int expectedPos, char c) throws IOException {
        if (!matchesCharAt(value, expectedPos, c)) {
            // The message names the character actually found, or end of input when expectedPos is
            // past the last index.
            throw new IOException("could not parse '" + value + "': '" + c + "' expected at " + expectedPos + ", was "
                    + (expectedPos < value.length() ? String.valueOf(value.charAt(expectedPos)) : "end of input"));
        }
    }

    public static void ensureLengthOrSeparator(String value, int expectedPos, char... chars) throws IOException {
        // Any one of the given separators at expectedPos is enough; when none are given, only the
        // length test remains.
        for (char c : chars) {
            if (isChar(value, c, expectedPos)) {
                return; // expected
            }
        }
        // Otherwise the input must end exactly at expectedPos, so a longer value with another
        // character there fails.
        if (value.length() != expectedPos) {
            throw new IOException("could not parse '" + value + "': length=" + expectedPos + " or " + Arrays.toString(chars) + " expected");
        }
    }

    public static void ensureLength(String value, int length) throws IOException {
        if (value.length() != length) {
            throw new IOException("could not parse '" + value + "': length=" + length + " expected, was " + value.length());
        }
    }

    /**
     * Parse optional fraction e.g. '.014' and return as integer.
     */
    public static int parseFraction(String value, int startIndex, int pow10MaxPlaces) {
        assert value.length() >= startIndex;
        if (value.length() == startIndex) {
            return 0; // no fraction
        }
        int result = 0;
        // Digits start one past startIndex, where the separator sits; at most pow10MaxPlaces
        // digits are read, and the first non-digit ends the fraction.
        for (int j = startIndex + 1; j < value.length(); j++) {
            if (j >= startIndex + 1 + pow10MaxPlaces) {
                break;
            }
            char c = value.charAt(j);
            if (!isDigit(c)) {
                break;
            }
            // Each digit is weighted by 10 to the power of the places still left: .014 with three
            // places gives 0*100+1*10+4=14 and .5 gives 500. The compound assignment narrows the
            // double product back to int.
            result += (c - '0') * Math.pow(10, startIndex + pow10MaxPlaces - j);
        }
        return result;
    }

    public static int parseNN(String value, int startIndex) throws IOException {
        // Digits weighted 10 and 1, so 07 gives 7; each digit is bounds-checked, so input that is
        // too short throws.
        return parseDigitAt(value, startIndex, 10) + parseDigitAt(value, startIndex + 1, 1);
    }

    public static int parseNNNN(String value, int startIndex) throws IOException {
        return parseDigitAt(value, startIndex, 1_000) + parseDigitAt(value, startIndex + 1, 100)
                + parseDigitAt(value, startIndex + 2, 10) + parseDigitAt(value, startIndex + 3, 1);
    }

    /**
     * Check if string is an (optionally negative) integer.
     */
    public static boolean isInteger(String value) {
        // Empty input is not an integer; one leading minus is skipped, and then only ASCII digits
        // may follow.
        if (value.isEmpty()) {
            return false;
        }
        int i = 0;
        if (value.charAt(i) == '-') {
            i = 1;
        }
        for (; i < value.length(); i++) {
            if (!isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parse integers directly. Supports optional leading minus sign.
     */
    public static long parseInteger(String value) throws IOException {
        // Rejects empty input with the same message format that digit parsing uses.
        checkIndex(value, 0);
        int i = 0;
        boolean negative = isMinus(value, i);
        if (negative) {
            i++;
        }
        long result = 0;
        for (; i < value.length(); i++) {
            int digit = parseDigitAt(value, i, 1);
            // There is no range check, so values past the long range wrap under Java's long
            // arithmetic.
            result = 10 * result + digit;
        }
        return negative ? -result : result;
    }

    public static boolean isMinus(String value, int index) {
        return isChar(value, '-', index);
    }

    public static boolean isChar(String value, char c, int index) {
        // An index at or past the end gives false instead of throwing.
        return (value.length() > index) && (value.charAt(index) == c);
    }

    /**
     * Split string into parts, each made of an optional minus sign, digits with an optional period
     * and a terminating unit character that identifies the part.
     */
    public static IList<Part> split(String source, int startIndex) throws IOException {
        IListBuilder<Part> result = IListBuilder.of();
        int partStart = startIndex;
        int partEnd = -1;
        boolean negative = false;
        for (int i = startIndex; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '-') {
                // A minus counts only as the first character of a part; it is left out of the part
                // text and kept in negative instead.
                if (i == partStart) {
                    negative = true;
                    partStart++; // negative sign is single char
                } else {
                    throw new IOException("could not parse '" + source + "': - only allowed at part start");
                }
            } else if (isDigit(c) || (c == '.')) {
                // digits and periods stay in the current part
            } else {
                // Any other character, letters included, closes the current part and becomes its
                // identifier; the part needs at least one character before it and must not end
                // with a period.
                if (i == partStart) {
                    throw new IOException("could not parse '" + source + "': part must not by empty");
                }
                if (partEnd == i - 1) {
                    throw new IOException("could not parse '" + source + "': part must not end with period");
                }
                String v = source.substring(partStart, i);
                // The period offset is stored relative to the part text, or -1 when there is none;
                // 1.5H-2M gives part 1.5 with offset 1 and part 2 with offset -1 and negative set.
                result.inject(new Part(v, c, (partEnd == -1) ? partEnd : (partEnd - partStart), negative));
                partStart = i + 1;
                partEnd = -1;
                negative = false;
            }
            if (c == '.') {
                // A period may not open a part; this also rejects -.5, because the minus has
                // already advanced partStart.
                if (i == partStart) {
                    throw new IOException("could not parse '" + source + "': part must not start with period");
                }
                if (partEnd != -1) {
                    throw new IOException("could not parse '" + source + "': duplicate period found");
                }
                partEnd = i;
            }
        }
        // Input with no unit character after startIndex, including input that is empty from there,
        // is rejected.
        if (result.isEmpty()) {
            throw new IOException("could not parse '" + source + "': no parts found");
        }
        return result.build();
    }

    private static void checkIndex(String value, int i) throws IOException {
        if (i >= value.length()) {
            throw new IOException("could not parse value '" + value + "': expected at least " + (i + 1) + " chars, was " + value.length());
        }
    }

    private static boolean matchesCharAt(String value, int expectedPos, char c) {
        return value.length() >= expectedPos + 1 && value.charAt(expectedPos) == c;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    private static int parseDigitAt(String value, int index, int factor) throws IOException {
        // Checks the index and the digit, then returns the digit times factor, so callers can sum
        // place values directly.
        checkIndex(value, index);
        char c = value.charAt(index);
        if (c < '0' || c > '9') {
            throw new IOException("could not parse '" + value + "': digit expected at " + index + ", was " + value.charAt(index));
        }
        return (c - '0') * factor;
    }

    /**
     * Part of split string.
     */
    public static final class Part {
        /**
         * Holds digits and at most one period; the sign and the identifier are kept separately.
         */
        private final String text;
        public final char identifier;
        private final int periodIndex;
        private final boolean negative;

        private Part(String text, char tag, int part2Offset, boolean negative) {
            this.text = text;
            this.identifier = tag;
            this.periodIndex = part2Offset;
            this.negative = negative;
        }

        public void ensureNoFraction(String fullInput) throws IOException {
            if (periodIndex != -1) {
                throw new IOException("could not parse '" + fullInput + "': fraction not allowed in " + identifier + " part");
            }
        }

        public long integer() throws IOException {
            // Only the text before the period is parsed, and text never holds a minus, so the sign
            // comes from negative alone.
            long result = (periodIndex == -1) ? parseInteger(text) : parseInteger(text.substring(0, periodIndex));
            return negative ? -result : result;
        }

        /**
         * @param pow10MaxPlaces the values {@code (0..pow10MaxPlaces]} are accepted as fraction.
         *                       Shorter values will be extended with zeroes. Excess will be ignored.
         * @return the fraction, negative if the part is (like {@link #integer()})
         */
        public int fraction(int pow10MaxPlaces) {
            if (periodIndex == -1) {
                return 0;
            }
            // periodIndex points at the period within text, which is the separator position
            // parseFraction expects; text 1.5 with fraction(3) gives 500, or -500 for -1.5.
            final int result = parseFraction(text, periodIndex, pow10MaxPlaces);
            return negative ? -result : result;
        }

        @Override
        public String toString() {
            return (negative ? "-" : "") + text + identifier + "(" + periodIndex + ")";
        }
    }


}
