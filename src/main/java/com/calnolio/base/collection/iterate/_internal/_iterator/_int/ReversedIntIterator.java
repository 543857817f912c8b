package com.calnolio.base.collection.iterate._internal._iterator._int;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;

import java.util.NoSuchElementException;

/**
 * Iterates in reverse order. Calls toArray and iterates that in reverse order.
 */
public final class ReversedIntIterator implements IntIterator {
  private final int[] array;
  private int index;

  /** @param iterable to reverse */
  public ReversedIntIterator(
      IntIterable iterable) {
    this.array = iterable.toArray();
    this.index = array.length - 1;
  }

  @Override
  public boolean hasNext() {
    return index >= 0;
  }

  @Override
  public int next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return array[index--];
  }
}
