/*
 * Yields one fixed long exactly once: the consumed flag starts false, next sets it and returns the
 * value, and any later next throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterator;

import java.util.NoSuchElementException;

/**
 * An iterator returning a single value.
 */
public final class SingletonLongIterator implements LongIterator {
  private final long value;
  /**
   * Never reset, so each instance can be used only once.
   */
  private boolean consumed;

  /**
   * @param value to return
   */
  public SingletonLongIterator(long value) {
    this.value = value;
  }

  @Override
  public boolean hasNext() {
    return !consumed;
  }

  @Override
  public long next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    consumed = true;
    return value;
  }
}
