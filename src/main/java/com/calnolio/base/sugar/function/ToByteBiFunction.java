package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.BiFunction} variant which returns a {@code byte}.
 */
@FunctionalInterface
public interface ToByteBiFunction<T, U> {

  /**
   * Applies this function to the given arguments.
   *
   * @param object the first argument
   * @param other the second argument
   * @return the function result
   */
  byte applyAsByte(T object, U other);
}
