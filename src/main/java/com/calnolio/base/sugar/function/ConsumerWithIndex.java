package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.Consumer} variant which provides an index in addition to the value.
 */
public interface ConsumerWithIndex<T> {

  /**
   * Performs the operation on the given argument.
   *
   * @param index the index associated with the value
   * @param value the input argument
   */
  void accept(int index, T value);
}
