/*
 * Maps a char or code point to one constant per Character.getType category, each carrying fixed
 * text, letter, digit and space flags. byType is indexed by getType codes and filled once in the
 * static block; ofChar and ofCodePoint read it after handling common ASCII chars directly. Every
 * category counts as text except line and paragraph separators and the control, format, surrogate,
 * private-use and unassigned groups.
 */
package com.calnolio.base.string;

/**
 * Enum for fast categorisation of unicode chars.
 *
 * Correspond to {@code java.lang.Character#getType getType()}
 */
public enum UnicodeCategory {
    //___ Text

    LETTER_UPPERCASE(true, true, false, false, Character.UPPERCASE_LETTER),// Lu
    LETTER_LOWERCASE(true, true, false, false, Character.LOWERCASE_LETTER),// Ll
    LETTER_TITLECASE(true, true, false, false, Character.TITLECASE_LETTER),// Lt
    LETTER_MODIFIER(true, true, false, false, Character.MODIFIER_LETTER),// Lm
    LETTER_OTHER(true, true, false, false, Character.OTHER_LETTER),// Lo

    MARK_NON_SPACING(true, false, false, false, Character.NON_SPACING_MARK),// Mn
    MARK_COMBINING_SPACE(true, false, false, false, Character.COMBINING_SPACING_MARK),// Mc
    MARK_ENCLOSING(true, false, false, false, Character.ENCLOSING_MARK),// Me

    /**
     * All three number categories set digit, so isDigit is true for letter numbers and other
     * numbers as well as decimal digits.
     */
    NUMBER_DIGIT_NUMBER(true, false, true, false, Character.DECIMAL_DIGIT_NUMBER), // Nd
    NUMBER_LETTER(true, false, true, false, Character.LETTER_NUMBER), // Nl
    NUMBER_OTHER(true, false, true, false, Character.OTHER_NUMBER), // No

    PUNCTUATION_CONNECTOR(true, false, false, false, Character.CONNECTOR_PUNCTUATION),// Pc
    PUNCTUATION_DASH(true, false, false, false, Character.DASH_PUNCTUATION),// Pd
    PUNCTUATION_START(true, false, false, false, Character.START_PUNCTUATION),// Ps
    PUNCTUATION_END(true, false, false, false, Character.END_PUNCTUATION),// Pe
    PUNCTUATION_INITIAL_QUOTE(true, false, false, false, Character.INITIAL_QUOTE_PUNCTUATION),// Pi
    PUNCTUATION_FINAL_QUOTE(true, false, false, false, Character.FINAL_QUOTE_PUNCTUATION),// Pf
    PUNCTUATION_OTHER(true, false, false, false, Character.OTHER_PUNCTUATION),// Po

    SYMBOL_MATH(true, false, false, false, Character.MATH_SYMBOL),// Sm
    SYMBOL_CURRENCY(true, false, false, false, Character.CURRENCY_SYMBOL),// Sc
    SYMBOL_MODIFIER(true, false, false, false, Character.MODIFIER_SYMBOL),// Sk
    SYMBOL_OTHER(true, false, false, false, Character.OTHER_SYMBOL),// So


    //___ Text Separator

    SEPARATOR_SPACE(true, false, false, true, Character.SPACE_SEPARATOR),// Zs

    /**
     * Line separators are not text, unlike SEPARATOR_SPACE, which is also the only constant that
     * sets the space flag.
     */
    SEPARATOR_LINE(false, false, false, false, Character.LINE_SEPARATOR),// Zl

    SEPARATOR_PARAGRAPH(false, false, false, false, Character.PARAGRAPH_SEPARATOR), // Zp


    //___ Non Text

    CONTROL_CONTROL(false, false, false, false, Character.CONTROL), // Cc
    CONTROL_FORMAT(false, false, false, false, Character.FORMAT), // Cf
    CONTROL_SURROGATE(false, false, false, false, Character.SURROGATE), // Cs
    CONTROL_PRIVATE_USE(false, false, false, false, Character.PRIVATE_USE), // Co
    CONTROL_UNASSIGNED(false, false, false, false, Character.UNASSIGNED); // Cn


    /**
     * Slot i holds the constant whose typeCode is i, so a lookup is a single array read; slot 17
     * stays null and ofChar asserts it never reads it.
     */
    private static final UnicodeCategory[] byType = new UnicodeCategory[31];// types: 0 - 30, type 17 is not used
    static {//register all in byType
        // Enum constants are initialized before this static block, so their typeCode fields are
        // already set when registerAll reads them.
        registerAll();
    }

    /** Fast paths for ASCII digits, letters, space and line breaks; all other chars go through Character.getType. */
    public static UnicodeCategory ofChar(final char ch) {
        final UnicodeCategory letter;
        // These ASCII branches give the same constants the table would, e.g. 'A' is
        // UPPERCASE_LETTER; they only skip the getType lookup.
        if (ch >= '0' && ch <= '9') {
            letter = NUMBER_DIGIT_NUMBER;
        } else if (ch >= 'A' && ch <= 'Z') {
            letter = LETTER_UPPERCASE;
        } else if (ch >= 'a' && ch <= 'z') {
            letter = LETTER_LOWERCASE;
        } else if (ch == 0x20) {
            letter = SEPARATOR_SPACE;
        } else if (ch == '\n' || ch == '\r') {
            // Newline and carriage return are control chars, so Text rejects them.
            letter = CONTROL_CONTROL;
        } else {
            // the big Character table
            int type = Character.getType(ch);
            assert type != 17;
            // Example: 'é' (0xE9) has getType 2, LOWERCASE_LETTER, so byType[2] gives
            // LETTER_LOWERCASE.
            letter = byType[type];
        }
        return letter;
    }

    public static UnicodeCategory ofCodePoint(final int ch) {
        // Code points reported astral go to getType(int) directly, since casting to char would
        // drop their high bits; all others reuse the char fast paths.
        if (Strings.isAstralCodePoint(ch)) {
            int type = Character.getType(ch);
            assert type != 17;
            return byType[type];
        }
        return ofChar((char) ch);
    }


    // UnicodeCategory properties

    final int typeCode;
    private final boolean letter;   // Letter
    private final boolean digit;   // Digit
    private final boolean text;   // Text character
    private final boolean space;   // Space separator

    /**
     * Argument order differs from the field declaration order: text comes first, then letter,
     * digit, space and the type code.
     */
    UnicodeCategory(final boolean text, final boolean letter, final boolean digit, final boolean space, final int typeCode) {
        this.typeCode = typeCode;
        this.letter = letter;
        this.digit = digit;
        this.text = text;
        this.space = space;
    }

    public boolean isLetter() {
        return letter;
    }

    public boolean isDigit() {
        return digit;
    }

    public boolean isLetterOrDigit() {
        return letter || digit;
    }

    public boolean isSpace() {
        return space;
    }

    public boolean isText() {
        return text;
    }

    public boolean containsChar(final char ch) {
        // Compares Character.getType directly with this constant's typeCode; e.g. LETTER_UPPERCASE
        // contains 'Q' because getType('Q') is 1.
        return Character.getType(ch) == typeCode;
    }

    public boolean containsCodePoint(final int ch) {
        // Same test through getType(int), so astral code points are classified too.
        return Character.getType(ch) == typeCode;
    }


    //___ Register all categorys in byType

    private static void registerAll() {

        register(LETTER_UPPERCASE, LETTER_LOWERCASE, LETTER_TITLECASE, LETTER_MODIFIER, LETTER_OTHER);
        register(MARK_NON_SPACING, MARK_COMBINING_SPACE, MARK_ENCLOSING);

        register(NUMBER_DIGIT_NUMBER, NUMBER_LETTER, NUMBER_OTHER);

        register(PUNCTUATION_CONNECTOR, PUNCTUATION_DASH, PUNCTUATION_START, PUNCTUATION_END, PUNCTUATION_INITIAL_QUOTE, PUNCTUATION_FINAL_QUOTE, PUNCTUATION_OTHER);

        register(SYMBOL_MATH, SYMBOL_CURRENCY, SYMBOL_MODIFIER, SYMBOL_OTHER);

        register(SEPARATOR_SPACE, SEPARATOR_LINE, SEPARATOR_PARAGRAPH);

        register(CONTROL_CONTROL, CONTROL_FORMAT, CONTROL_SURROGATE, CONTROL_PRIVATE_USE, CONTROL_UNASSIGNED);
        // checkComplete, like the duplicate test in register, runs only when assertions are
        // enabled.
        assert checkComplete(); //Check byType is complete
    }

    private static void register(final UnicodeCategory... chars) {
        for (final UnicodeCategory ch : chars) {
            // A second constant with the same typeCode trips this assertion instead of silently
            // overwriting the slot.
            assert byType[ch.typeCode] == null;
            byType[ch.typeCode] = ch;
        }
    }

    private static boolean checkComplete() {//assert: all slots but the unused type 17 are filled
        for (int i = 0; i < byType.length; i++) {
            if (byType[i] == null && i != 17) return false;
        }
        return true;
    }
}
