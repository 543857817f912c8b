package com.calnolio.base.sugar.function;

/** A {@code boolean}-consuming consumer. */
@FunctionalInterface
public interface BooleanConsumer {

  /**
   * Performs the operation on the given argument.
   *
   * @param value the input argument
   */
  void accept(boolean value);
}
