package com.calnolio.base.sugar.function;

/** A {@code boolean}-consuming predicate. */
@FunctionalInterface
public interface BooleanPredicate {

  /**
   * Returns the evaluation of this predicate on the given argument.
   *
   * @param boolValue the value to check
   * @return the evaluation result
   */
  boolean test(boolean boolValue);
}
