package com.calnolio.base.sugar.function;

public interface BooleanFunction<R> {

  /**
   * Applies this function to the given boolean argument.
   *
   * @param b the boolean argument
   * @return the function result
   */
  R apply(boolean b);
}
