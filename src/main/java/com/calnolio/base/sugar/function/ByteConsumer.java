package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.Consumer} specialization which operates on bytes.
 */
@FunctionalInterface
public interface ByteConsumer {

  /**
   * Performs the operation on the given argument.
   *
   * @param value the input argument
   */
  void accept(byte value);
}
