package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.iterate.LongIterator;

import java.util.NoSuchElementException;

/**
 * Iterates in reverse order. Calls toArray and iterates that in reverse order.
 */
public final class ReversedLongIterator implements LongIterator {
  private final long[] array;
  private int index;

  /** @param iterable to reverse */
  public ReversedLongIterator(
      LongIterable iterable) {
    this.array = iterable.toArray();
    this.index = array.length - 1;
  }

  @Override
  public boolean hasNext() {
    return index >= 0;
  }

  @Override
  public long next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    return array[index--];
  }
}
