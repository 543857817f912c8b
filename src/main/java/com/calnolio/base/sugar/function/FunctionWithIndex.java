package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.Function} variant which provides an index in addition to the value.
 */
public interface FunctionWithIndex<I, O> {

  /**
   * Apply the function to given arguments.
   *
   * @param index the index associated with the value
   * @param object the argument
   * @return the function result
   */
  O apply(int index, I object);
}
