package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.Function} variant which returns a {@code byte}.
 */
@FunctionalInterface
public interface ToByteFunction<T> {

  /**
   * Applies this function to the given argument.
   *
   * @param object the object argument
   * @return the function result
   */
  byte applyAsByte(T object);
}
