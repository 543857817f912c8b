/*
 * Walks an int array from the first slot to the last, returning each element once and in order;
 * hasNext compares a cursor with the array length and next reads the slot at that cursor.
 */
package com.calnolio.base.collection.iterate._internal._iterator._int;

import com.calnolio.base.collection.iterate.IntIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Iterate over an Array.
 */
public final class ArrayIntIterator implements IntIterator {
  private final int @NotNull [] array;
  /**
   * Starts at 0 and only grows, so an empty array reports no elements at once and a finished
   * iterator stays finished.
   */
  private int index;

  /** @param array to iterate */
  public ArrayIntIterator(int @NotNull [] array) {
    this.array = array;
  }

  @Override
  public boolean hasNext() {
    return index < array.length;
  }

  @Override
  public int next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return array[index++];
  }
}
