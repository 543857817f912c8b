/*
 * Presents the values of a long iterable in ascending order. The first call to hasNext or next
 * copies the source to an array, sorts it, and builds an iterator over a list made from that
 * array. Every later call goes to that iterator.
 */
package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.list._internal._long.LongListTrojan;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * Iterator that sorts its elements before iterating.
 */
public final class SortedLongIterator implements LongIterator {
  private final LongIterable source;
  /**
   * Null until the first hasNext or next, so the source is not read at construction.
   */
  @Nullable private LongIterator sortedIterator;

  /** @param source which iterator to sort */
  public SortedLongIterator(LongIterable source) {
    this.source = source;
  }

  @Override
  public boolean hasNext() {
    initSorted();
    assert sortedIterator != null;
    return sortedIterator.hasNext();
  }

  @Override
  public long next() {
    initSorted();
    assert sortedIterator != null;
    return sortedIterator.next();
  }

  private void initSorted() {
    // The check makes sorting happen only once, and later calls never read the source again.
    if (sortedIterator == null) {
      long[] values = source.toArray();
      Arrays.sort(values);
      sortedIterator = LongListTrojan.createILongList(values).iterator();
    }
  }
}
