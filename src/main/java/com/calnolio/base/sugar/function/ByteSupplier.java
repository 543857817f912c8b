package com.calnolio.base.sugar.function;

/**
 * A {@link java.util.function.Supplier} specialization which operates on bytes.
 */
@FunctionalInterface
public interface ByteSupplier {

  /**
   * Produces a byte value.
   *
   * @return a byte value
   */
  byte getAsByte();
}
