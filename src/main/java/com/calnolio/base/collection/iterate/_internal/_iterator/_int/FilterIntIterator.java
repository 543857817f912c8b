/*
 * Wraps another int iterator and yields only the values the predicate accepts, in source order.
 * hasNext pulls from the source until a match is found and caches it, and next hands out the
 * cached value and marks the cache stale.
 */
package com.calnolio.base.collection.iterate._internal._iterator._int;

import com.calnolio.base.collection.iterate.IntIterator;

import java.util.NoSuchElementException;
import java.util.function.IntPredicate;

/**
 * Decorator that filters the elements by applying a predicate.
 */
public final class FilterIntIterator implements IntIterator {
  private final IntIterator source;
  private final IntPredicate predicate;

  /**
   * Set again by each next so that the following hasNext searches afresh instead of returning the
   * same value twice.
   */
  private boolean needsAdvance = true;
  private int nextValue;
  private boolean found;

  /**
   * @param source iterator to decorate
   * @param predicate predicate to test value with
   */
  public FilterIntIterator(
      IntIterator source,
      IntPredicate predicate) {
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
  public int next() {
    if (hasNext()) {
      int result = nextValue;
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
      // With source 1, 2, 3 and an even test, this reads and drops 1, stops at 2 and leaves 3
      // unread.
      while (source.hasNext()) {
          int next = source.next();
          if (predicate.test(next)) {
              nextValue = next;
              found = true;
              return;
          }
      }
      found = false;
  }
}
