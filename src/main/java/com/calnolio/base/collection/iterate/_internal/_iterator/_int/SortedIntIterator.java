/*
 * Presents the values of an int iterable in ascending order. The first call to hasNext or next
 * copies the source to an array, sorts it, and builds an iterator over a list made from that
 * array. Every later call goes to that iterator.
 */
package com.calnolio.base.collection.iterate._internal._iterator._int;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list._internal._int.IntListTrojan;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Iterator that sorts its elements before iterating.
 */
public final class SortedIntIterator implements IntIterator {
  private final IntIterable source;
  /**
   * Null until the first hasNext or next, so the source is not read at construction.
   */
  @Nullable private IntIterator sortedIterator;

  /** @param source which iterator to sort */
  public SortedIntIterator(IntIterable source) {
    this.source = source;
  }

  @Override
  public boolean hasNext() {
    initSorted();
    assert sortedIterator != null;
    return sortedIterator.hasNext();
  }

  @Override
  public int next() {
    initSorted();
    assert sortedIterator != null;
    return sortedIterator.next();
  }

  private void initSorted() {
    // The check makes sorting happen once, and later calls never read the source again.
    if (sortedIterator == null) {
      int[] values = source.toArray();
      Arrays.sort(values);
      sortedIterator = IntListTrojan.createIIntList(values).iterator();
    }
  }
}
