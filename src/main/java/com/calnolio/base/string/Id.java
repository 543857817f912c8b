/*
 * Wraps a string that must form a single identifier: BEAM_INFO's check runs validationError when a
 * value is built with of() or read through a BeamableParticleReader, and isValid gives the same
 * test as a boolean. The first char must be a letter, letter number, currency symbol or connector
 * punctuation; later chars may also be decimal digits, and the lone string "_" is refused.
 */
package com.calnolio.base.string;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.string._internal.AbstractSweetCharSequence;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Id extends AbstractSweetCharSequence {

  public static final BeamInfo<Id> BEAM_INFO = BeamInfo.ofParticle(Id.class, 779, 3143)

      .check(it -> validationError(it.value))

      .build();

  public static Id of(@NotNull String id) {
    return new Id(id);
  }

  private Id(@NotNull String value) {
    super(value);
    // Runs after super(value), so the check sees the stored value.
    BEAM_INFO.validate(this);
  }

  @SuppressWarnings({"unused", "this-escape"})
  Id(BeamableParticleReader in) throws IOException {
    super(in);
    in.validate(this, BEAM_INFO);
  }

  @SuppressWarnings({"unused", "MethodMayBeStatic", "RedundantThrows"})
  static void write(Id self, BeamableParticleWriter builder) throws IOException {
    AbstractSweetCharSequence.$write(builder, self);
  }

  public static boolean isValid(String value) {
    return validationError(value) == null;
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @Nullable
  private static String validationError(String value) {
    if (value == null) {
      return "null not allowed";
    }

    int len = value.length();

    if (len == 0) {
      return "empty not allowed";
    }

    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);

      UnicodeCategory category = UnicodeCategory.ofChar(c);

      if (i == 0) {
        // first char

        if (value.equals("_") || !isIdStart(category)) {
          return "invalid id, was " + value;
        }

      } else {
        // all other chars

        if (!isIdPart(category)) {
          return "invalid id, was " + value;
        }

      }
    }

    return null;
  }

  private static boolean isIdPart(UnicodeCategory category) {
    // Digits are the only category added for later chars, so "a1" is valid.
    return isIdStart(category) || category == UnicodeCategory.NUMBER_DIGIT_NUMBER;
  }

  private static boolean isIdStart(UnicodeCategory category) {
    return category.isLetter()
        || category == UnicodeCategory.NUMBER_LETTER

        || category == UnicodeCategory.SYMBOL_CURRENCY

        || category == UnicodeCategory.PUNCTUATION_CONNECTOR;
  }

}
