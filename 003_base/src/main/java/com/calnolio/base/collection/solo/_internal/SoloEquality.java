/*
 * Two RSolo values are equal when getOrNull yields equal values for both; any other object is
 * unequal.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RSolo;

import java.util.Objects;

final class SoloEquality {
  private SoloEquality() {}
  static boolean equals(RSolo solo, Object o) {
    if (o instanceof RSolo) return Objects.equals(
      RSoloValueAccess.getOrNull(solo), RSoloValueAccess.getOrNull((RSolo) o)
    );
    return false;
  }
}
