/*
 * Adds String-style searching, slicing and splitting to a CharSequence: each default method
 * converts this and its arguments with toString() and delegates to String or to Strings, while
 * iteration runs over Unicode code points rather than chars. Indices in the search and substring
 * methods are char indices.
 */
package com.calnolio.base.string;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.IList;

import org.jetbrains.annotations.NotNull;

public interface SweetCharSequence extends CharSequence, IntIterable {

  default boolean startsWith(@NotNull CharSequence substring) {
    return toString().startsWith(substring.toString());
  }

  default boolean endsWith(@NotNull CharSequence substring) {
    return toString().endsWith(substring.toString());
  }

  default boolean contains(@NotNull CharSequence substring) {
    // Delegates to indexOf, so an empty substring counts as contained.
    return indexOf(substring) >= 0;
  }

  default int indexOf(@NotNull CharSequence substring) {
    // Returns -1 when absent; the OrThrow variants below fail instead and also refuse an empty
    // substring.
    return toString().indexOf(substring.toString());
  }

  default int indexOf(@NotNull CharSequence substring, int fromIndex) {
    return toString().indexOf(substring.toString(), fromIndex);
  }

  default int lastIndexOf(@NotNull CharSequence substring) {
    return toString().lastIndexOf(substring.toString());
  }

  default int lastIndexOf(@NotNull CharSequence substring, int fromIndex) {
    return toString().lastIndexOf(substring.toString(), fromIndex);
  }

  default int indexOfOrThrow(@NotNull CharSequence substring) {
    return Strings.indexOfOrThrow(toString(), substring.toString(), 0);
  }

  default int indexOfOrThrow(@NotNull CharSequence substring, int fromIndex) {
    return Strings.indexOfOrThrow(toString(), substring.toString(), fromIndex);
  }

  default int lastIndexOfOrThrow(@NotNull CharSequence substring) {
    // Passing length() searches from the end, like the one-argument String.lastIndexOf.
    return Strings.lastIndexOfOrThrow(toString(), substring.toString(), length());
  }

  default int lastIndexOfOrThrow(@NotNull CharSequence substring, int fromIndex) {
    return Strings.lastIndexOfOrThrow(toString(), substring.toString(), fromIndex);
  }

  default String substring(int start) {
    // Both substring forms take char indices and return a plain String, not a SweetCharSequence.
    return toString().substring(start);
  }

  default String substring(int start, int end) {
    return toString().substring(start, end);
  }

  @NotNull
  default String rightOrThrow(@NotNull CharSequence separator) {
    // Separator lookups follow Strings: right takes the text after the last occurrence, left the
    // text before the first.
    return Strings.rightOrThrow(toString(), separator.toString());
  }

  @NotNull
  default String leftOrThrow(@NotNull CharSequence separator) {
    return Strings.leftOrThrow(toString(), separator.toString());
  }

  @NotNull
  default String midOrThrow(@NotNull CharSequence separator1, @NotNull CharSequence separator2) {
    return Strings.midOrThrow(toString(), separator1.toString(), separator2.toString());
  }

  @NotNull
  @Override
  default IntIterator iterator() {
    // A supplementary character yields one int here but counts as two chars in length() and
    // charAt.
    return Strings.codePointsOf(toString()).iterator();
  }

  default IList<String> split(char separator) {
    return Strings.split(toString(), separator);
  }

  // isEmpty() is inherited from both CharSequence and IntIterable; use the IntIterable one
  @Override
  default boolean isEmpty() {
    return IntIterable.super.isEmpty();
  }
}
