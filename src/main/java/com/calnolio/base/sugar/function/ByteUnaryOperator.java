package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.UnaryOperator} specialization which operates on bytes.
 */
public interface ByteUnaryOperator {

  /**
   * Applies this function to the given byte argument.
   *
   * @param value the byte argument
   * @return the function result
   */
  byte applyAsByte(byte value);
}
