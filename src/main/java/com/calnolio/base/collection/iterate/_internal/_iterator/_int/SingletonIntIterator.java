/*
 * Yields one fixed int exactly once: the consumed flag starts false, next sets it and returns the
 * value, and any later next throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._int;

import com.calnolio.base.collection.iterate.IntIterator;

import java.util.NoSuchElementException;

/**
 * An iterator returning a single value.
 */
public final class SingletonIntIterator implements IntIterator {
  private final int value;
  /**
   * Never reset, so each instance can be used once.
   */
  private boolean consumed;

  /**
   * @param value to return
   */
  public SingletonIntIterator(int value) {
    this.value = value;
  }

  @Override
  public boolean hasNext() {
    return !consumed;
  }

  @Override
  public int next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    consumed = true;
    return value;
  }
}
