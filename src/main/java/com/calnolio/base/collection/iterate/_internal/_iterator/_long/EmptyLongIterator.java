/*
 * One shared iterator with no long elements: hasNext always answers false and next always throws
 * NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._long;

import com.calnolio.base.collection.iterate.LongIterator;

import java.util.NoSuchElementException;

/**
 * An EmptyIterator does not contain any elements.
 */
public enum EmptyLongIterator implements LongIterator {
  INSTANCE;

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public long next() {
    throw new NoSuchElementException();
  }
}
