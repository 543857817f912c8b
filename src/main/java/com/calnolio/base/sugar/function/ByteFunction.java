package com.calnolio.base.sugar.function;

/**
 * A function whose input value is of type {@code byte}.
 */
public interface ByteFunction<R> {

  /**
   * Applies this function to the given byte argument.
   *
   * @param value the byte argument
   * @return the function result
   */
  R apply(byte value);
}
