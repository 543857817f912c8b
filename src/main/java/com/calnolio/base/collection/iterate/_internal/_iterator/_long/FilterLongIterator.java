/*
 * Wraps another long iterator and yields only the values the predicate accepts, in source order.
 * hasNext pulls from the source until a match is found and caches it, and next hands out the
 * cached value and marks the cache stale.
 */
package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterator;

import java.util.NoSuchElementException;
import java.util.function.LongPredicate;

/**
 * Decorator that filters the elements by applying a predicate.
 */
public final class FilterLongIterator implements LongIterator {
  private final LongIterator source;
  private final LongPredicate predicate;

  /**
   * Set again by each next so that the following hasNext searches afresh instead of returning the
   * same value twice.
   */
  private boolean needsAdvance = true;
  private long nextValue;
  private boolean found;

  /**
   * @param source iterator to decorate
   * @param predicate predicate to test value with
   */
  public FilterLongIterator(
      LongIterator source,
      LongPredicate predicate) {
    this.source = source;
    this.predicate = predicate;
  }

  @Override
  public boolean hasNext() {
    if (needsAdvance) {
      advance();
    }
    return found;
  }

  @Override
  public long next() {
    if (hasNext()) {
      long result = nextValue;
      needsAdvance = true;
      return result;
    } else {
      throw new NoSuchElementException();
    }
  }

  private void advance() {
      // Called only when the cache is stale, since a second call would overwrite a value not yet
      // returned.
      assert (needsAdvance);
      needsAdvance = false;
      // With source 5, 8, 9 and an even test, this reads and drops 5, stops at 8 and leaves 9
      // unread.
      while (source.hasNext()) {
          long next = source.next();
          if (predicate.test(next)) {
              nextValue = next;
              found = true;
              return;
          }
      }
      found = false;
  }
}
