package com.calnolio.base.numeric;

import com.calnolio.base.sugar.Checks;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * A class with various operations to work with any kind of numbers.
 */
public final class Numerics {

  private Numerics() {
  }

  /**
   * Rounds a double value to its nearest integer using round half-up method. This is different from
   * {@code Math.round(double)} which rounds half values towards positive infinity.
   * <pre>
   * round(-2.5d) = -3
   * round(-1.5d) = -2
   * round( 1.5d) =  2
   * round( 2.5d) =  3
   * </pre>
   *
   * @param value A number to be rounded.
   * @return The rounded value.
   */
  public static long round(double value) {
    return value >= 0 ? Math.round(value) : -Math.round(Math.abs(value));
  }

  /**
   * Rounds the value to the specified amount of decimals.
   *
   * @param value    A number to be rounded.
   * @param decimals The amount of decimals to use.
   * @return The rounded value.
   */
  public static double round(double value, int decimals) {
    if (Double.isInfinite(value) || Double.isNaN(value)) {
      return value;
    } else {
      final double factor = Math.pow(10, decimals);
      return round(value * factor) / factor;
    }
  }

  /**
   * @param a An {@code int}.
   * @param b Another {@code int}.
   * @return The smaller of both ints.
   */
  public static int minOf(int a, int b) {
    return Math.min(a, b);
  }

  /**
   * @param values A non empty array of values.
   * @return The smallest of the passed values.
   * @throws IllegalArgumentException If the values array is empty.
   */
  public static int minOf(int... values) {
    Checks.checkArgument(values.length > 0);
    int result = values[0];
    for (int value : values) {
      result = minOf(result, value);
    }
    return result;
  }

  /**
   * @param a A {@code long}.
   * @param b Another {@code long}.
   * @return The smaller of both longs.
   */
  public static long minOf(long a, long b) {
    return Math.min(a, b);
  }

  /**
   * @param a A {@code double}.
   * @param b Another {@code double}.
   * @return The smaller of both doubles.
   */
  public static double minOf(double a, double b) {
    return Math.min(a, b);
  }

  /**
   * @param a An {@code int}.
   * @param b Another {@code int}.
   * @return The bigger of both ints.
   */
  public static int maxOf(int a, int b) {
    return Math.max(a, b);
  }

  /**
   * @param values A non empty array of values.
   * @return The largest of the passed values.
   * @throws IllegalArgumentException If the values array is empty.
   */
  public static int maxOf(int... values) {
    Checks.checkArgument(values.length > 0);
    int result = values[0];
    for (int value : values) {
      result = maxOf(result, value);
    }
    return result;
  }

  /**
   * @param a A {@code long}.
   * @param b Another {@code long}.
   * @return The bigger of both longs.
   */
  public static long maxOf(long a, long b) {
    return Math.max(a, b);
  }

  /**
   * @param a A {@code double}.
   * @param b Another {@code double}.
   * @return The bigger of both doubles.
   */
  public static double maxOf(double a, double b) {
    return Math.max(a, b);
  }

  /**
   * Clamps the value of {@code value} to lie in inside interval [{@code min}, {@code max}].
   *
   * @param value A number to be clamped.
   * @param min   The lower bound.
   * @param max   The upper bound.
   * @return The clamped value of {@code value}.
   */
  public static int clamp(int value, int min, int max) {
    Checks.checkArgument(min <= max, "min is not allowed to be bigger than max");
    return value < min ? min : minOf(value, max);
  }

  /**
   * Clamps the value of {@code value} to lie in inside interval [{@code min}, {@code max}].
   *
   * @param value A number to be clamped.
   * @param min   The lower bound.
   * @param max   The upper bound.
   * @return The clamped value of {@code value}.
   */
  public static long clamp(long value, long min, long max) {
    Checks.checkArgument(min <= max, "min is not allowed to be bigger than max");
    return value < min ? min : minOf(value, max);
  }

  /**
   * Clamps the value of {@code value} to lie in inside interval [{@code min}, {@code max}].
   *
   * @param value A number to be clamped.
   * @param min   The lower bound.
   * @param max   The upper bound.
   * @return The clamped value of {@code value}.
   */
  public static double clamp(double value, double min, double max) {
    Checks.checkArgument(!Double.isNaN(value), "value is not allowed to be Double.NaN");
    Checks.checkArgument(min <= max, "min is not allowed to be bigger than max");
    return value < min ? min : minOf(value, max);
  }

  public static int atLeastZero(int value) {
    return maxOf(0, value);
  }

  public static long atLeastZero(long value) {
    return maxOf(0L, value);
  }

  public static double atLeastZero(double value) {
    return maxOf(0.0, value);
  }

  /**
   * The default rounding mode.
   */
  public static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;

  public static String toHex2(byte value) {
    return toHex2(value & 0xFF);
  }

  public static String toHex2(int value) {
    if (!(value >= 0 && value <= 255)) {
      throw new IllegalArgumentException("value must be >= 0 and <= 255, was: " + value);
    }
    byte[] result = new byte[2];
    result[0] = hexDigit(value >> 4);    // msb
    result[1] = hexDigit(value & 0x0F);  // lsb
    return new String(result, StandardCharsets.UTF_8);
  }

  public static String toHex4(int value) {
    if (!(value >= 0 && value <= 65535)) {
      throw new IllegalArgumentException("value must be >= 0 and <= 65535, was: " + value);
    }
    final int lsb = value & 0xFF;
    final int msb = value >> 8;
    final byte[] result = new byte[4];
    result[0] = hexDigit(msb >> 4);    // msb
    result[1] = hexDigit(msb & 0x0F);
    result[2] = hexDigit(lsb >> 4);    // lsb
    result[3] = hexDigit(lsb & 0x0F);
    return new String(result, StandardCharsets.UTF_8);
  }

  private static byte hexDigit(int i) {
    assert i >= 0 && i < 16;
    if (i <= 9) {
      return (byte) ('0' + i);
    } else {
      return (byte) ('A' + (i - 10));
    }
  }

}
