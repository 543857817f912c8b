/*
 * Supplies creator, injector and trimmer functions that let a ValueReader fill int, long and
 * double arrays whose final size may be unknown. The arrays grow as values arrive and are trimmed
 * to the count read.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.util.Arrays;

final class PrimitiveArrayHelpers {
  private PrimitiveArrayHelpers() {}

  /**
   * A size of -1 means unknown and starts at capacity 10; any other size is used exactly.
   */
  static final ValueReader.Creator<int[]> intArrayCreator = size -> new int[size == -1 ? 10 : size];
  /**
   * When index equals the length, the array is copied to a larger capacity, so callers must keep
   * the returned array. A null val fails on unboxing.
   */
  static final ValueReader.SequenceInjector<int[], Integer> intArrayInjector = (arr, index, val) -> {
    if (arr.length == index)
      arr = Arrays.copyOf(arr, InternalListSugar.newCapacity(index, index + 1));
    arr[index] = val;
    return arr;
  };
  /**
   * Example: unknown size with three values read leaves length 10, so a copy of length 3 is
   * returned; an exact fit returns the same array.
   */
  static final ValueReader.Trimmer<int[]> intArrayTrimmer = (arr, index) -> {
    if (arr.length == index)
      return arr;
    return Arrays.copyOf(arr, index);
  };

  static final ValueReader.Creator<long[]> longArrayCreator = size -> new long[size == -1 ? 10 : size];
  static final ValueReader.SequenceInjector<long[], Long> longArrayInjector = (arr, index, val) -> {
    if (arr.length == index)
      arr = Arrays.copyOf(arr, InternalListSugar.newCapacity(index, index + 1));
    arr[index] = val;
    return arr;
  };
  static final ValueReader.Trimmer<long[]> longArrayTrimmer = (arr, index) -> {
    if (arr.length == index)
      return arr;
    return Arrays.copyOf(arr, index);
  };

  static final ValueReader.Creator<double[]> doubleArrayCreator = size -> new double[size == -1 ? 10 : size];
  static final ValueReader.SequenceInjector<double[], Double> doubleArrayInjector = (arr, index, val) -> {
    if (arr.length == index)
      arr = Arrays.copyOf(arr, InternalListSugar.newCapacity(index, index + 1));
    arr[index] = val;
    return arr;
  };
  static final ValueReader.Trimmer<double[]> doubleArrayTrimmer = (arr, index) -> {
    if (arr.length == index)
      return arr;
    return Arrays.copyOf(arr, index);
  };
}
