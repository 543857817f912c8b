/*
 * Static helpers that read time texts by checking digits by hand, and report malformed input as an
 * IOException that quotes the text. Fixed layouts are read with parseNN or parseNNNN after an
 * ensureLength or ensureChar check. split instead cuts a run of signed, possibly fractional
 * numbers into Part objects, each closed by an identifier character. Each Part parses its integer
 * and fraction values only when asked. parseFraction serves both paths: callers pass the index of
 * the period and the number of digits to scale to.
 */
package com.calnolio.base.time._internal;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;

import java.io.IOException;

public final class ParseSugar {

    private ParseSugar() {
    }

    /**
     * Only the first 'T' counts, and text without one is returned whole, so a bare time passes
     * through unchanged.
     */
    public static String extractTimePart(String text) {
        final int tPos = text.indexOf('T');
        return tPos == -1 ? text : text.substring(tPos + 1);
    }

    public static void ensureChar(String text, int pos, char c) throws IOException {
        if (!hasCharAt(text, pos, c)) {
            throw new IOException("could not parse '" + text + "': '" + c + "' expected" +
                    " at " + pos + ", was " + (pos < text.length() ? String.valueOf(text.charAt(pos)) : "end of text"));
        }
    }

    public static void ensureLengthOrSeparator(String text, int length, char... separator)
            throws IOException {
        // Passes as soon as any given separator sits exactly at index length, so a 12-character
        // text with a listed separator at index 10 is accepted for length 10; only otherwise must
        // the text be exactly length long.
        for (char c : separator) {
            if (ParseSugar.isChar(text, c, length)) {
                return;
            }
        }
        if (text.length() != length) {
            throw new IOException("could not parse '" + text + "': length=" + length + " or " + IList.of(separator) + " expected");
        }
    }

    public static void ensureLength(String text, int length) throws IOException {
        if (text.length() != length) {
            throw new IOException("could not parse '" + text + "': length=" + length + " expected," +
                    " was " + text.length());
        }
    }

    /**
     * pos is the index of the period, not of the first digit: digits are read from pos + 1 and the
     * one at index i is weighted by 10^(pos + digits - i), so the result is scaled to digits
     * places. With text "12.5", pos 2 and digits 3, the 5 at index 3 gets weight 100, giving 500.
     */
    public static int parseFraction(String text, int pos, int digits) {
        assert text.length() >= pos;
        if (text.length() == pos) {
            return 0;
        }
        int fraction = 0;
        for (int i = pos + 1; i < text.length(); i++) {
            // Digits beyond the requested precision are dropped, not rounded.
            if (i >= pos + 1 + digits) {
                break;
            }
            char c = text.charAt(i);
            if (!isDigit(c)) {
                // stop parsing as soon as not a fraction digit
                break;
            }
            fraction += ((c - '0') * Math.pow(10, (pos + digits) - i));
        }
        return fraction;
    }

    /**
     * Each digit is weighted by its place, so "07" gives 7; a missing index or a non-digit throws
     * through parseDigitAt.
     */
    public static int parseNN(String text, int pos) throws IOException {
        return parseDigitAt(text, pos, 10)
                + parseDigitAt(text, pos + 1, 1);
    }

    /**
     * Same scheme as parseNN over four places, so "0123" gives 123.
     */
    public static int parseNNNN(String text, int pos) throws IOException {
        return parseDigitAt(text, pos, 1000) +
                parseDigitAt(text, pos + 1, 100) +
                parseDigitAt(text, pos + 2, 10) +
                parseDigitAt(text, pos + 3, 1);
    }

    /**
     * Accepts one optional leading '-'; every later character must be an ASCII digit, and empty
     * text is false.
     */
    public static boolean isInteger(String text) {
        if (text.isEmpty()) {
            return false;
        }
        int firstPos = 0;
        if (text.charAt(0) == '-') {
            firstPos++;
        }
        for (int i = firstPos; i < text.length(); i++) {
            if (!isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty text throws through requireIndex, and each later character goes through parseDigitAt,
     * so a non-digit after the optional '-' throws rather than being skipped.
     */
    public static long parseInteger(String text) throws IOException {
        requireIndex(text, 0);
        boolean isMinus = isMinus(text, 0);
        int firstDigitPos = isMinus ? 1 : 0;
        long result = 0;
        for (int i = firstDigitPos; i < text.length(); i++) {
            result = (result * 10) + parseDigitAt(text, i, 1);
        }
        return isMinus ? -result : result;
    }

    public static boolean isMinus(String text, int pos) {
        return isChar(text, '-', pos);
    }

    public static boolean isChar(String text, char c, int pos) {
        return text.length() > pos && text.charAt(pos) == c;
    }

    /**
     * A part is a run of digits with at most one inner period, optionally preceded by '-', and
     * closed by the first character that is neither; that character becomes its identifier.
     * Tracing "-1.5S": the '-' moves the part start to 1 and sets minus, the period is noted at
     * index 2, and 'S' closes text "1.5" with fraction offset 1, negative.
     */
    public static IList<Part> split(String text, int startPos) throws IOException {
        final IListBuilder<Part> parts = IListBuilder.of();
        int partTextStart = startPos;
        int partFractionStart = -1;
        boolean minus = false;
        for (int i = startPos; i < text.length(); i++) {
            final char partIdentifier = text.charAt(i);
            if (partIdentifier == '-') {
                // A '-' counts only at a part's first position; anywhere later it is rejected.
                if (i == partTextStart) {
                    partTextStart++;
                    minus = true;
                    continue;
                } else {
                    throw new IOException("could not parse '" + text + "': - only allowed at part start");
                }
            } else if (!isDigit(partIdentifier) && partIdentifier != '.') {
                // An identifier right at the part start means no digits, as with a '-' followed
                // directly by an identifier.
                if (i == partTextStart) {
                    throw new IOException("could not parse '" + text + "': part must not by empty");
                }
                if (partFractionStart == i - 1) {
                    throw new IOException("could not parse '" + text + "': part must not end with period");
                }
                final String partText = text.substring(partTextStart, i);
                // The offset is relative to the part text, which is what Part.integer and
                // Part.fraction index into; -1 marks no period.
                final int partFractionLength = partFractionStart == -1 ? partFractionStart : partFractionStart - partTextStart;
                parts.inject(new Part(partText, partIdentifier, partFractionLength, minus));
                partTextStart = i + 1;
                // Period and sign are reset so they do not carry into the next part.
                partFractionStart = -1;
                minus = false;
            } else if (partIdentifier == '.') {
                if (i == partTextStart) {
                    throw new IOException("could not parse '" + text + "': part must not start with period");
                }
                if (partFractionStart != -1) {
                    throw new IOException("could not parse '" + text + "': duplicate period found");
                }
                partFractionStart = i;
            }
        }
        // Text with no identifier character produces no parts and is rejected.
        if (parts.isEmpty()) {
            throw new IOException("could not parse '" + text + "': no parts found");
        }
        return parts.build();
    }

    private static void requireIndex(String text, int index) throws IOException {
        if (index >= text.length()) {
            throw new IOException("could not parse value '" + text + "': expected at least " + (index + 1) + " chars" +
                    ", was " + text.length());
        }
    }

    private static boolean hasCharAt(String text, int pos, char c) {
        return text.length() >= pos + 1 && text.charAt(pos) == c;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /**
     * Returns the digit times mult, which lets parseNN and parseNNNN build place values and
     * parseInteger append digits with mult 1.
     */
    private static int parseDigitAt(String text, int pos, int mult) throws IOException {
        requireIndex(text, pos);
        final char digitChar = text.charAt(pos);
        if (digitChar >= '0' && digitChar <= '9') {
            return (digitChar - '0') * mult;
        }
        throw new IOException("could not parse '" + text + "': digit expected at " + pos + ", was " + text.charAt(pos));
    }

    public static final class Part {
        /**
         * The character that closed the part in split, such as 'S' in "1.5S".
         */
        public final char identifier;
        private final String text;
        /**
         * Index of the period inside text, or -1 when there is none.
         */
        private final int fractionPosition;
        /**
         * Sign from a leading '-', which split strips from text, so text holds only digits and at
         * most one period.
         */
        private final boolean negative;

        private Part(String text, char identifier, int fractionPosition, boolean negative) {
            this.text = text;
            this.identifier = identifier;
            this.fractionPosition = fractionPosition;
            this.negative = negative;
        }

        /**
         * Ensure that this part has no fraction.
         *
         * @param eText text on which error message should be based
         * @throws IOException thrown if has fraction part
         */
        public void ensureNoFraction(String eText) throws IOException {
            if (fractionPosition != -1) {
                throw new IOException("could not parse '" + eText + "': fraction not allowed"
                        + " in " + identifier + " part");
            }
        }

        /**
         * Get the integer value of the part.
         *
         * @return the parsed integer value
         * @throws IOException parse error thrown
         */
        public long integer() throws IOException {
            long total;
            if (fractionPosition == -1) {
                total = parseInteger(text);
            } else {
                // Only the digits before the period make up the integer value.
                total = parseInteger(text.substring(0, fractionPosition));
            }
            return negative ? -total : total;
        }

        /**
         * Get the fraction value of the part.
         *
         * <p> parseFraction is lenient of text with more digits than maxLength: only the first
         * maxLength digits are used.
         *
         * @return the parsed fraction value
         */
        public int fraction(int maxLength) {
            // fractionPosition is the period's index, which parseFraction takes as pos; text
            // "1.25" with maxLength 9 gives 250000000.
            return fractionPosition == -1 ? 0 : parseFraction(text, fractionPosition, maxLength);
        }

        @Override
        public String toString() {
            return (negative ? "-" : "") + text + identifier + "(" + fractionPosition + ")";
        }
    }
}
