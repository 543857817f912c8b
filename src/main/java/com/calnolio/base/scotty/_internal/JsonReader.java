/*
 * Pulls Scotty JSON values one at a time from a particle tunnel, checking the syntax as it goes.
 * Scalars, strings, numbers and arrays packed into strings are read directly. An object's single
 * key picks the path: a reserved "$" key goes to a value handler, "$ref" goes to a reference
 * resolver, and any other key is split into beam parts for a beam handler. The tunnel position,
 * scratch builders and the number result fields are shared by all methods, so reads must happen
 * strictly in document order. String and Base64 reads charge their size to the counter, and the
 * constructor consumes the magic prefix before anything else is read.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.io.CorruptTunnelException;
import com.calnolio.base.io.base64.Base64Tunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.ram.RamTunnels;
import com.calnolio.base.io.ram.WRamTunnel;
import com.calnolio.base.io.sugar.DecodingException;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.LimitExceededException;

import java.io.IOException;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads a Scotty JSON file and returns the values.
 *
 * <p>What types will what is read all depends on the handlers passed to the
 * read methods.</p>
 */
final class JsonReader {

    /**
     * Shared cursor for every read, so each call continues where the previous one stopped; number
     * and literal readers undo one byte to leave a terminator such as ',' or '}' for the caller.
     */
    private final RParticleTunnel tunnel;

    /**
     * If the tunnel has magic bytes to be read.
     *
     * <p>Checked in {@link #checkMagic()}.</p>
     */
    final boolean hasMagic;

    /**
     * Charged with virtual sizes by readString and readBase64Bytes; large values are charged every
     * 10000 units while still being read, not only at the end.
     */
    private final CounterImpl<?> counter;

    /**
     * Creates a new reader.
     *
     * @param tunnel    the tunnel where to read from
     * @param counter   the counter to account resource usage
     */
    JsonReader(
            final RParticleTunnel tunnel,
            final CounterImpl<?> counter) {
        this.tunnel = tunnel;
        this.counter = counter;
        // Runs last because checkMagic reads this.tunnel, so the magic is skipped before any
        // caller reads a value.
        this.hasMagic = this.checkMagic();
    }

    /**
     * Checks whether the tunnel starts with the magic bytes and skips them if
     * so.
     */
    private boolean checkMagic() {
        try {
            // The peek does not consume input, so a tunnel without the magic stays at its first
            // byte; any IOException from peeking or skipping is reported as no magic.
            if (!Arrays.equals(this.tunnel.peekBytes(ScottyJsonDecoder.MAGIC.length), ScottyJsonDecoder.MAGIC)) {
                return false;
            } else {
                this.tunnel.skip(ScottyJsonDecoder.MAGIC.length);
                return true;
            }
        } catch (final IOException e) {
            return false;
        }
    }

    boolean readBoolean() throws IOException {
        // Skips whitespace and hands the first letter to parseBoolean, which checks the remaining
        // letters.
        return this.parseBoolean((char) this.readNextByte());
    }

    byte readByte() throws IOException {
        final long l = this.readLong();
        final byte b = (byte) l;
        // The narrowing cast is checked by comparing back: 300 casts to 44, so it throws, while -5
        // passes.
        if (b != l) {
            throw new CorruptTunnelException(this.tunnel, "precision lost on cast to byte, number was " + l);
        } else {
            return b;
        }
    }

    int readInt() throws IOException {
        final long l = this.readLong();
        final int i = (int) l;
        // 2147483648 casts to -2147483648, which differs from the long, so the read fails instead
        // of wrapping.
        if (i != l) {
            throw new CorruptTunnelException(this.tunnel, "precision lost on cast to int, number was " + l);
        } else {
            return i;
        }
    }

    /**
     * Results of the last readNumber call; isLongValue tells which of longValue and doubleValue
     * holds the value, and every call overwrites them.
     */
    long longValue;
    double doubleValue;
    boolean isLongValue;
    /**
     * Whether the number read so far has no non-zero fraction digits and no
     * exponent, so that it may still be parsed as a long.
     */
    private boolean onlyZeros;

    /**
     * A value parsed as a double is accepted only if it is integral: "1.5e1" becomes 15.0 and
     * returns 15, "2.5" throws, and NaN casts to 0, which differs from NaN, so it throws.
     */
    long readLong() throws IOException {
        this.readNumber((char) this.readNextByte());
        if (this.isLongValue) {
            return this.longValue;
        } else {
            final long l = (long) this.doubleValue;
            if (l != this.doubleValue) {
                throw new CorruptTunnelException(this.tunnel, "precision lost on cast to long, double was " + this.doubleValue);
            } else {
                return l;
            }
        }
    }

    double readDouble() throws IOException {
        this.readNumber((char) this.readNextByte());
        // A long result is widened and returned as a double; a double result is returned
        // unchanged.
        if (this.isLongValue) {
            final double d = this.longValue;
            if (d != this.longValue) {
                throw new CorruptTunnelException(this.tunnel, "precision lost on cast to double, number was " + this.longValue);
            } else {
                return d;
            }
        } else {
            return this.doubleValue;
        }
    }

    /**
     * Expects the opening quote to be consumed already and consumes up to and including the
     * closing quote. A backslash makes the next code point literal, so in a\"b" the escaped quote
     * does not end the string.
     */
    void skipString() throws IOException {
        boolean hadEscape = false;

        while (true) {
            final int le = this.tunnel.readCodePoint();

            if (hadEscape || le != '\\') {
                if (le == '\"' && !hadEscape) {
                    return;
                }

                hadEscape = false;
            } else {
                hadEscape = true;
            }
        }
    }

    /**
     * Scratch buffer reused by every readString call and cleared at its start; only the copy from
     * toString leaves the method.
     */
    private final StringBuilder strB = new StringBuilder();

    /**
     * Decodes escapes up to the closing quote; the opening quote must already be consumed. i
     * counts loop iterations, so an escape such as \n counts once. With shouldAdjust, the final
     * charge uses the decoded length through countString; otherwise it uses stringSize of i.
     */
    String readString(boolean shouldAdjust) throws IOException {
        this.strB.setLength(0);

        boolean asciiOnly = true;

        int i = 0;
        int c;
        while ((c = this.tunnel.readCodePoint()) != '"') {
            i++;
            if (i % 10000 == 0) {
                this.counter.add(VirtualSizes.stringSize(i, asciiOnly));
            }
            if (asciiOnly && c > 255) {
                asciiOnly = false;
            }

            if (c == '\\') {
                // The escape letter is read as one byte, and any letter outside the JSON set
                // reaches the default branch and fails.
                c = this.tunnel.readByte();

                switch ((byte) c) {
                    case '"':
                        this.strB.append('"');
                        break;
                    case '\\':
                        this.strB.append('\\');
                        break;
                    case '/':
                        this.strB.append('/');
                        break;
                    case 'b':
                        this.strB.append('\b');
                        break;
                    case 'f':
                        this.strB.append('\f');
                        break;
                    case 'n':
                        this.strB.append('\n');
                        break;
                    case 'r':
                        this.strB.append('\r');
                        break;
                    case 't':
                        this.strB.append('\t');
                        break;
                    case 'u':
                        final StringBuilder hex = new StringBuilder();
                        hex.append(this.readHexDigit());
                        hex.append(this.readHexDigit());
                        hex.append(this.readHexDigit());
                        hex.append(this.readHexDigit());
                        this.strB.append((char) Integer.parseInt(hex.toString(), 16));
                        break;
                    default:
                        throw new CorruptTunnelException(this.tunnel, "wrong \\ escaping: " + (char) c);
                }
            } else {
                this.strB.appendCodePoint(c);
            }
        }
        final String ret = this.strB.toString();
        if (shouldAdjust) {
            this.counter.countString(ret.length(), asciiOnly);
        } else {
            this.counter.add(VirtualSizes.stringSize(i, asciiOnly));
        }

        return ret;
    }

    private char readHexDigit() throws IOException {
        // Only ASCII hex digits in either case are accepted; the byte is returned unchanged for
        // Integer.parseInt.
        final byte b = this.tunnel.readByte();
        if (!(b >= '0' && b <= '9' || b >= 'a' && b <= 'f' || b >= 'A' && b <= 'F')) {
            throw new CorruptTunnelException(this.tunnel, "wrong \\uXXXX escaping: " + (char) b);
        }

        return (char) b;
    }

    /**
     * Consumes '{', the quoted key and ':', so every handler continues right after the colon.
     * Reserved keys go to valueHandler; "$ref" and beam keys need both a beamHandler and a
     * referenceResolver, and without them the read fails.
     */
    @NotNull
    <T> T readObject(
            final @Nullable BeamHandler<T> beamHandler,
            final @Nullable ReferenceResolver<T> referenceResolver,
            final @NotNull ValueHandler<T> valueHandler
    ) throws IOException {
        this.expectChar('{');
        final String key = this.readQuotedString();
        this.expectChar(':');

        switch (key) {
            case "$booleans":
            case "$bytes":
            case "$ints":
            case "$longs":
            case "$doubles":
            case "$list":
            case "$seq":
            case "$map":
            case "$byte":
            case "$int":
            case "$long":
            case "$double":
            case "$secret":
            case "$number":
                return valueHandler.handle(key);
            default:
                if (beamHandler != null && referenceResolver != null) {
                    return this.readTaggedValue(key, beamHandler, referenceResolver);
                } else {
                    throw new CorruptTunnelException(this.tunnel, "unexpected object or ref, key was " + key);
                }
        }
    }

    /**
     * Same opening as the three-argument form, but every key, even a reserved one, goes to
     * readTaggedValue.
     */
    @NotNull
    <T> T readObject(
            final @NotNull BeamHandler<T> beamHandler,
            final @NotNull ReferenceResolver<T> referenceResolver
    ) throws IOException {
        this.expectChar('{');
        final String key = this.readQuotedString();
        this.expectChar(':');

        return this.readTaggedValue(key, beamHandler, referenceResolver);
    }

    /**
     * The caller has already consumed the first letter; expectChar skips whitespace before each
     * letter, so the letters of true may be spread out by whitespace.
     */
    boolean parseBoolean(final char curChar) throws IOException {
        if (curChar == 't') {
            this.expectChar('r');
            this.expectChar('u');
            this.expectChar('e');

            return true;
        } else if (curChar == 'f') {
            this.expectChar('a');
            this.expectChar('l');
            this.expectChar('s');
            this.expectChar('e');

            return false;
        } else {
            throw new CorruptTunnelException(this.tunnel, "true or false expected, was " + curChar);
        }
    }

    /**
     * Expects the caller to have consumed the leading 'n' and checks the remaining letters.
     */
    void readNull() throws IOException {
        this.expectChar('u');
        this.expectChar('l');
        this.expectChar('l');
    }

    private final StringBuilder numB = new StringBuilder();

    /**
     * The caller passes the first significant char. Sign, digits, fraction and exponent are copied
     * into numB, and onlyZeros then chooses long or double parsing. The object form
     * {"$number":"NaN"} is read in full here, including its closing brace.
     */
    void readNumber(final char curChar) throws IOException {
        this.numB.setLength(0);
        this.onlyZeros = true;

        switch (curChar) {
            case '-':
                this.readNegativeNumber();
                break;
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                this.readDigits(curChar);
                break;
            case '0':
                this.readLeadingZero();
                break;
            case '{':
                final String key = this.readQuotedString();
                if (!key.equals("$number")) {
                    throw new CorruptTunnelException(this.tunnel, "$number expected, was " + key);
                } else {
                    this.expectChar(':');
                    this.doubleValue = this.readSpecialDouble();
                    this.isLongValue = false;
                    this.expectChar('}');
                    return;
                }
            default:
                throw new CorruptTunnelException(this.tunnel, "unexpected byte: " + curChar);
        }

        // For "12.00" the zero fraction is never added, so numB is "12" and parses as long 12; for
        // "12.50" numB is "12.50" and parses as a double.
        if (this.onlyZeros) {
            this.parseLongValue();
        } else {
            this.parseDoubleValue();
        }
    }

    /**
     * Reads a quoted name that must match exactly one of the three non-finite spellings; anything
     * else fails.
     */
    double readSpecialDouble() throws IOException {
        final String curString = this.readQuotedString();
        switch (curString) {
            case "NaN":
                return Double.NaN;
            case "Infinity":
                return Double.POSITIVE_INFINITY;
            case "-Infinity":
                return Double.NEGATIVE_INFINITY;
            default:
                throw new CorruptTunnelException(this.tunnel, "NaN, Infinity or -Infinity expected, was " + curString);
        }
    }

    /**
     * The bits are packed into one quoted string of '0' and '1': "101" gives true, false, true,
     * and "" gives an empty array.
     */
    boolean[] readBooleanArray() throws IOException {
        final String curString = this.readQuotedString();
        final boolean[] ret = new boolean[curString.length()];

        for (int i = 0; i < curString.length(); i++) {
            final char c = curString.charAt(i);
            switch (c) {
                case '1':
                    ret[i] = true;
                    break;
                case '0':
                    ret[i] = false;
                    break;
                default:
                    throw new CorruptTunnelException(this.tunnel, "t or f expected at index " + i + ", was " + c);
            }
        }

        return ret;
    }

    byte[] readBase64Bytes() throws IOException {
        this.expectChar('"');

        // Raw bytes between the quotes are buffered in memory and decoded only after the closing
        // quote is found.
        final WRamTunnel t = RamTunnels.of();

        int i = 0;
        byte curByte;
        while ((curByte = this.tunnel.readByte()) != '"') {
            i++;
            if (i % 10000 == 0) {
                this.counter.add(VirtualSizes.booleanArraySize(i));
            }
            t.writeByte(curByte);
        }
        // The charge is based on the raw Base64 character count i, not on the decoded length.
        this.counter.add(VirtualSizes.booleanArraySize(i));

        try {
            // A Base64 decoding error is wrapped so that callers only see the tunnel corruption
            // type.
            return Base64Tunnels.basic().decode(t.start().readRemaining());
        } catch (final DecodingException e) {
            throw new CorruptTunnelException(this.tunnel, "error while Base64 basic decoding", e);
        }
    }

    /**
     * Byte classifiers for the number grammar; they compare ASCII values only.
     */
    private static boolean isSign(final byte b) {
        return b == '-' || b == '+';
    }

    private static boolean isMinus(final byte b) {
        return b == '-';
    }

    private static boolean isZero(final byte b) {
        return b == '0';
    }

    private static boolean isDigit(final byte b) {
        return b >= '0' && b <= '9';
    }

    private static boolean isDigitOrZero(final byte le) {
        return isZero(le) || isDigit(le);
    }

    private static boolean isDecimalPoint(final byte b) {
        return b == '.';
    }

    private static boolean isExponentMarker(final byte b) {
        return b == 'e' || b == 'E';
    }

    /**
     * A value too large for a long still parses: 9223372036854775808 throws NumberFormatException
     * and falls back to double 9.223372036854776E18.
     */
    private void parseLongValue() throws IOException {
        try {
            this.longValue = Long.parseLong(this.numB.toString());
            this.isLongValue = true;
        } catch (final NumberFormatException e) {
            this.parseDoubleValue();
        }
    }

    private void parseDoubleValue() throws IOException {
        try {
            this.doubleValue = Double.parseDouble(this.numB.toString());
            this.isLongValue = false;
        } catch (final NumberFormatException e) {
            // Reached, for example, by "1e": the exponent leaves numB as "1e", which
            // Double.parseDouble rejects.
            throw new CorruptTunnelException(this.tunnel, "could not parse '" + this.numB + "' to number");
        }
    }

    /**
     * The '-' has already been consumed; it must be followed by a digit, so "-0.5" and "-7" pass
     * and "-x" fails.
     */
    private void readNegativeNumber() throws IOException {
        this.numB.append('-');

        final byte nextByte = this.tunnel.readByte();
        if (isZero(nextByte)) {
            this.readLeadingZero();
        } else if (isDigit(nextByte)) {
            this.readDigits((char) nextByte);
        } else {
            throw new CorruptTunnelException(this.tunnel, "wrong char after '-': " + (char) nextByte);
        }
    }

    /**
     * A leading 0 may be followed only by a fraction or by a terminator, which is undone: "0.5"
     * reads on, "05" fails, and "0," leaves ',' for the caller.
     */
    private void readLeadingZero() throws IOException {
        final byte nextByte = this.tunnel.readByte();

        if (isDecimalPoint(nextByte)) {
            this.numB.append('0');
            this.readFraction();
        } else if (isDigit(nextByte)) {
            throw new CorruptTunnelException(this.tunnel, "1..9 not allowed after leading 0");
        } else if (isMinus(nextByte)) {
            throw new CorruptTunnelException(this.tunnel, "- only allowed as first char of number");
        } else {
            this.numB.append('0');
            this.tunnel.undoReadByte();
        }
    }

    /**
     * Stops at the first non-digit and undoes it, unless that byte starts a fraction or an
     * exponent. Reaching the end of the tunnel ends the number with nothing to undo.
     */
    private void readDigits(final char firstDigit) throws IOException {
        this.numB.append(firstDigit);
        int i = 0;
        while (this.tunnel.available()) {
            // i is tested before the increment, so the exception fires on the 202nd iteration,
            // which caps the digits that follow the first one.
            if (i++ > 200) {
                throw new LimitExceededException("number too big, was " + i);
            }
            final byte nextByte = this.tunnel.readByte();

            if (isDigit(nextByte)) {
                this.numB.append((char) nextByte);
            } else if (isDecimalPoint(nextByte)) {
                this.readFraction();
                return;
            } else if (isExponentMarker(nextByte)) {
                this.readExponent();
                return;
            } else if (isMinus(nextByte)) {
                throw new CorruptTunnelException(this.tunnel, "- only allowed as first char of number");
            } else {
                this.tunnel.undoReadByte();
                return;
            }
        }
    }

    /**
     * Holds the fraction digits apart from numB so that an all-zero fraction can be dropped and
     * the value stays a long.
     */
    private final StringBuilder fractB = new StringBuilder();

    /**
     * The '.' has already been consumed, and at least one digit must follow: "1." and "1.e5" both
     * fail.
     */
    private void readFraction() throws IOException {
        boolean hadDecimalDigit = false;
        int i = 0;
        this.fractB.setLength(0);
        while (this.tunnel.available()) {
            if (i++ > 200) {
                throw new LimitExceededException("number too big, was " + i);
            }
            final byte nextByte = this.tunnel.readByte();

            if (isDigitOrZero(nextByte)) {
                hadDecimalDigit = true;

                if (nextByte != '0') {
                    this.onlyZeros = false;
                }
                this.fractB.append((char) nextByte);
            } else if (isExponentMarker(nextByte)) {
                if (!hadDecimalDigit) {
                    throw new CorruptTunnelException(this.tunnel, "exponent not allowed direct after .");
                }

                // "2.0e3" becomes "2e3" here, and readExponent then clears onlyZeros, so it still
                // parses as a double.
                if (!this.onlyZeros) {
                    this.numB.append('.').append(this.fractB);
                }

                this.readExponent();
                return;
            } else if (isDecimalPoint(nextByte)) {
                throw new CorruptTunnelException(this.tunnel, ". not allowed after .");
            } else if (isMinus(nextByte)) {
                throw new CorruptTunnelException(this.tunnel, "- only allowed as first char of number");
            } else {
                this.tunnel.undoReadByte();
                break;
            }
        }

        if (!hadDecimalDigit) {
            throw new CorruptTunnelException(this.tunnel, ". must be followed by digit");
        }

        if (!this.onlyZeros) {
            this.numB.append('.').append(this.fractB);
        }
    }

    private void readExponent() throws IOException {
        // Any exponent forces double parsing, even on integral values such as 1e2.
        this.onlyZeros = false;
        this.numB.append('e');

        byte nextByte = this.tunnel.readByte();
        // At most one sign is allowed, and digits then run until the first other byte.
        if (isSign(nextByte)) {
            this.numB.append((char) nextByte);
            nextByte = this.tunnel.readByte();
        }

        int i = 0;
        while (isDigitOrZero(nextByte)) {
            if (i++ > 200) {
                throw new LimitExceededException("number too big, was " + i);
            }
            this.numB.append((char) nextByte);
            nextByte = this.tunnel.readByte();
        }

        // The byte that ended the exponent is undone so that the caller sees the terminator.
        this.tunnel.undoReadByte();
    }

    byte readNextByte() throws IOException {
        // Whitespace before a value is consumed; the returned byte is the first significant one.
        return readNonWhitespace(this.tunnel);
    }

    byte peekNextByte() throws IOException {
        return peekNextByte(this.tunnel);
    }

    /**
     * Static so it can be called without a reader instance. The whitespace stays consumed, and
     * undoReadByte is applied to the significant byte that was read last.
     */
    static byte peekNextByte(final RParticleTunnel tunnel) throws IOException {
        final byte result = readNonWhitespace(tunnel);

        tunnel.undoReadByte();

        return result;
    }

    void expectChar(final char expectedChar) throws IOException {
        final byte curByte = this.readNextByte();
        // Compares after skipping whitespace, so the expected char may be preceded by the four
        // whitespace bytes.
        if (curByte != expectedChar) {
            throw new CorruptTunnelException(this.tunnel, "wrong char: expected: " + expectedChar +
                    ", was: " + (char) curByte);
        }
    }

    private static byte readNonWhitespace(final RParticleTunnel tunnel) throws IOException {
        byte nextByte = tunnel.readByte();
        // These are the four JSON whitespace bytes; any other byte ends the skip.
        while (nextByte == ' ' || nextByte == '\n' || nextByte == '\r' || nextByte == '\t') {
            nextByte = tunnel.readByte();
        }
        return nextByte;
    }

    /**
     * Key grammar: "$ref" reads an int id for the resolver. Otherwise the key is
     * [className:]vendor-class[#index]: "Foo:a-b#3" gives class name Foo, ids parsed in
     * BeamId.RADIX from a and b, and index 3. Without a colon the class name is null, and without
     * '#' the index is 0.
     */
    @NotNull
    private <T> T readTaggedValue(
            final String key,
            final @NotNull BeamHandler<T> beamHandler,
            final @NotNull ReferenceResolver<T> referenceResolver
    ) throws IOException {
        if (key.equals("$ref")) {
            return referenceResolver.handleReference(this.readInt());
        } else {
            final String[] arr = key.split(":");
            if (arr.length != 1 && arr.length != 2) throw new CorruptTunnelException(this.tunnel, "no or one ':' expected, was " + key);
            final String className = arr.length == 2 ? arr[0] : null;

            final String beam = arr[arr.length - 1];
            final String[] idAndObjectIndex = beam.split("#");
            if (idAndObjectIndex.length != 1 && idAndObjectIndex.length != 2)
                throw new CorruptTunnelException(this.tunnel, "no or one '#' expected, was " + beam);

            final String vendorClassId = idAndObjectIndex[0];
            String[] vendorAndClassId = idAndObjectIndex;
            // Starting from idAndObjectIndex keeps the error message usable when the object index
            // itself fails to parse.
            try {
                final int objectIndex = idAndObjectIndex.length == 2 ? Integer.parseInt(idAndObjectIndex[1]) : 0;
                vendorAndClassId = vendorClassId.split("-");
                if (vendorAndClassId.length != 2) throw new CorruptTunnelException(this.tunnel, "beamId must be vendorId-classId, was " + vendorAndClassId[0]);
                return beamHandler.handle(
                        className,
                        Integer.parseInt(vendorAndClassId[0], BeamId.RADIX),
                        Integer.parseInt(vendorAndClassId[1], BeamId.RADIX),
                        objectIndex
                );
            } catch (final NumberFormatException e) {
                // Catches bad ids as well as a bad object index after '#'.
                throw new CorruptTunnelException(this.tunnel, "beamId must be vendorId-classId, was " + vendorAndClassId[0]);
            }
        }
    }

    /**
     * Receives the optional class name, or null when the key had no colon, together with the ids
     * parsed from the beam key.
     */
    interface BeamHandler<T> {
        @NotNull
        T handle(String str, int vendorId, int classId, int objectIndex) throws IOException;
    }

    /**
     * Resolves the numeric id read from a "$ref" key into a value.
     */
    interface ReferenceResolver<T> {
        @NotNull
        T handleReference(int id) throws IOException;
    }

    /**
     * Whitespace may come before the opening quote, and the content is charged by raw count
     * because shouldAdjust is false.
     */
    private String readQuotedString() throws IOException {
        this.expectChar('\"');
        return this.readString(false);
    }

    /**
     * Receives one of the reserved "$" keys and must read that key's value from the tunnel.
     */
    interface ValueHandler<T> {
        @NotNull
        T handle(@NotNull String key) throws IOException;
    }
}
