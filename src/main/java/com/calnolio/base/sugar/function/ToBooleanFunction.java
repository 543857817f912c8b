package com.calnolio.base.sugar.function;

/**
 * A function which maps an object to a {@code boolean}.
 */
@FunctionalInterface
public interface ToBooleanFunction<T> {

  /**
   * Applies this function to the given argument.
   *
   * @param object the value to evaluate
   * @return the evaluation result
   */
  boolean applyAsBoolean(T object);
}
