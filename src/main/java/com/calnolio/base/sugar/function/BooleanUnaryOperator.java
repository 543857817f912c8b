package com.calnolio.base.sugar.function;

public interface BooleanUnaryOperator {

  /**
   * Applies this function to the given boolean argument.
   *
   * @param boolValue the boolean argument
   * @return the function result
   */
  boolean applyAsBoolean(boolean boolValue);
}
