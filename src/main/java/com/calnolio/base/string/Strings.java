/*
 * Static helpers for String: NFC normalization, code-point iteration, splitting on a char, and
 * substring lookups that fail through Checks.checkArgument instead of returning -1. Empty
 * substrings and first separators are refused before any search.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate._internal._iterable.AbstractIntIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.sugar.Checks;

import java.text.Normalizer;

import org.jetbrains.annotations.NotNull;

public final class Strings {

  private Strings() {
  }

  @NotNull
  public static String normalize(@NotNull String s) {
    return Normalizer.normalize(s, Normalizer.Form.NFC);
  }

  public static boolean isAstralCodePoint(int cp) {
    // True when the code point lies above 0xFFFF: 0x1F600 >>> 16 is 1, while 0xFFFF >>> 16 is 0.
    return cp >>> 16 != 0;
  }

  public static int indexOfOrThrow(@NotNull String _this, @NotNull String substring) {
    return indexOfOrThrow(_this, substring, 0);
  }

  public static int indexOfOrThrow(@NotNull String _this, @NotNull String substring, int fromIndex) {
    // An empty substring would match at fromIndex, so it is rejected first.
    int i = _this.indexOf(requireNonEmpty(substring, "substring"), fromIndex);
    Checks.checkArgument(i != -1, "string (%s) doesn't contain (%s)", _this, substring);
    return i;
  }

  public static int lastIndexOfOrThrow(@NotNull String _this, @NotNull String substring) {
    // Starting at length() searches the whole string backwards.
    return lastIndexOfOrThrow(_this, substring, _this.length());
  }

  public static int lastIndexOfOrThrow(@NotNull String _this, @NotNull String substring, int fromIndex) {
    int i = _this.lastIndexOf(requireNonEmpty(substring, "substring"), fromIndex);
    Checks.checkArgument(i != -1, "string (%s) doesn't contain (%s)", _this, substring);
    return i;
  }

  @NotNull
  public static String rightOrThrow(@NotNull String _this, @NotNull String separator) {
    int i = _this.lastIndexOf(requireNonEmpty(separator, "separator"));
    Checks.checkArgument(i != -1, "string (%s) doesn't contain separator (%s)", _this, separator);
    // Uses the last occurrence: "a.b.c" with "." gives "c".
    return _this.substring(i + separator.length());
  }

  @NotNull
  public static String rightOrThrow(@NotNull String _this, int n) {
    int len = _this.length();
    // n must not exceed the length; "hello" with 2 gives "lo".
    Checks.checkArgument(n <= len, "length (%s) is longer than length (%s) of string (%s)", n, len, _this);
    return _this.substring(len - n);
  }

  @NotNull
  public static String leftOrThrow(@NotNull String _this, @NotNull String separator) {
    int i = _this.indexOf(requireNonEmpty(separator, "separator"));
    Checks.checkArgument(i != -1, "string (%s) doesn't contain separator (%s)", _this, separator);
    // Uses the first occurrence: "a.b.c" with "." gives "a".
    return _this.substring(0, i);
  }

  @NotNull
  public static String midOrThrow(@NotNull String _this, @NotNull String separator1, @NotNull String separator2) {
    int i = _this.indexOf(requireNonEmpty(separator1, "first separator"));
    Checks.checkArgument(i != -1, "string (%s) doesn't contain first separator (%s)", _this, separator1);
    i += separator1.length();

    // The second separator is searched only after the end of the first one: "[x]y]" with "[" and
    // "]" gives "x", and an empty second separator gives "".
    int j = _this.indexOf(separator2, i);
    Checks.checkArgument(j != -1, "string (%s) doesn't contain second separator (%s) after first separator (%s)", _this, separator2, separator1);

    return _this.substring(i, j);
  }

  public static IntIterable codePointsOf(@NotNull String string) {
    return new AbstractIntIterable() {

      @Override
      @NotNull
      public IntIterator iterator() {
        return new IntIterator() {

          private int index;

          @Override
          public boolean hasNext() {
            return index < string.length();
          }

          @Override
          public int next() {
            // codePointAt reads a whole surrogate pair when one starts at index, and the extra
            // step below moves past its low half.
            int codePoint = string.codePointAt(index++);

            // supplementary code point: occupies two chars
            if (codePoint > 0xffff) {
              index++;
            }

            return codePoint;
          }
        };
      }
    };
  }

  public static IList<String> split(String s, char separator) {
    int lastSplit = 0;

    IListBuilder<String> parts = IListBuilder.of();
    int split;
    // Each separator closes a part: "a.b" gives ["a", "b"], "a." gives ["a", ""] and ".a" gives
    // ["", "a"].
    while ((split = s.indexOf(separator, lastSplit)) != -1) {
      parts.inject(s.substring(lastSplit, split));
      lastSplit = split + 1;
    }

    // lastSplit stays 0 only when no separator was found, including for the empty string, which
    // yields [""].
    if (lastSplit == 0) {
      // fast track: single element
      return IList.of(s);
    }

    // The tail after the last separator is always added, so n separators give n + 1 parts.
    parts.inject(s.substring(lastSplit));

    return parts.build();
  }

  private static String requireNonEmpty(String _this, String name) {
    if (_this.isEmpty()) {
      throw new IllegalArgumentException(name + " is empty");
    }

    return _this;
  }

}
