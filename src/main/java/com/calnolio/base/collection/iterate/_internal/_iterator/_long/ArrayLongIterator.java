/*
 * Walks a long array from the first slot to the last, returning each element once and in order;
 * hasNext compares a cursor with the array length and next reads the slot at that cursor.
 */
package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterate over an Array.
 */
public final class ArrayLongIterator implements LongIterator {
  private final long @NotNull [] array;
  /**
   * Starts at 0 and only grows, so an empty array reports no elements at once and a finished
   * iterator stays finished.
   */
  private int index;

  /** @param array to iterate */
  public ArrayLongIterator(long @NotNull [] array) {
    this.array = array;
  }

  @Override
  public boolean hasNext() {
    return index < array.length;
  }

  @Override
  public long next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return array[index++];
  }
}
