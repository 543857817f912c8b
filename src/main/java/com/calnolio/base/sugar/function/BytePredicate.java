package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.Predicate} specialization which operates on bytes.
 */
@FunctionalInterface
public interface BytePredicate {

  /**
   * Returns the evaluation of this predicate on the given argument.
   *
   * @param value the value to check
   * @return the evaluation result
   */
  boolean test(byte value);
}
