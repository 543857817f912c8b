/*
 * Wraps human-readable name text that is NFC-normalized on construction and then checked by
 * BEAM_INFO through validationError. Once Text.findInvalid finds nothing, the value must be
 * non-empty, must not start or end with a space char and must not hold two space chars in a row.
 */
package com.calnolio.base.string;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableParticleReader;
import com.calnolio.base.scotty.underthehood.BeamableParticleWriter;
import com.calnolio.base.string._internal.AbstractSweetCharSequence;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Name extends AbstractSweetCharSequence {

  public static final BeamInfo<Name> BEAM_INFO = BeamInfo.ofParticle(Name.class, 779, 3141)

      .check(it -> validationError(it.value))

      .build();

  public static Name of(@NotNull String name) {
    return new Name(name);
  }

  @NoSuperJava
  private Name(@NotNull String value) {
    // Normalizing before validation means of() tests the composed form, while isValid tests its
    // argument exactly as given.
    super(value == null ? null : Strings.normalize(value));
    BEAM_INFO.validate(this);
  }

  @NoSuperJava
  @SuppressWarnings({"unused", "this-escape"})
  Name(BeamableParticleReader in) throws IOException {
    super(in);
    // Values read from a stream are validated but are not passed through Strings.normalize in this
    // constructor.
    in.validate(this, BEAM_INFO);
  }

  @NoSuperJava
  @SuppressWarnings({"unused", "MethodMayBeStatic", "RedundantThrows"})
  static void write(Name self, BeamableParticleWriter builder) throws IOException {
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
    String invalid = Text.findInvalid(value);
    if (invalid != null) {
      return invalid;
    }

    int len = value.length();

    if (len == 0) {
      return "empty not allowed";
    }

    if (UnicodeCategory.ofChar(value.charAt(0)).isSpace()) {
      return "leading space not allowed, was '" + value + "'";
    }

    // For a single char the leading check has already tested that same char, so len > 1 skips a
    // repeat.
    if (len > 1 && UnicodeCategory.ofChar(value.charAt(len - 1)).isSpace()) {
      return "trailing space not allowed, was '" + value + "'";
    }

    boolean wasSpace = false;
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);

      // wasSpace tracks the previous char: "a b c" passes, while "a  b" fails at its second space.
      if (UnicodeCategory.ofChar(c).isSpace()) {
        if (wasSpace) {
          return "duplicate space not allowed, was '" + value + "'";
        }

        wasSpace = true;

      } else {
        wasSpace = false;
      }
    }

    return null;
  }

}
