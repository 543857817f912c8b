/*
 * One shared iterator with no elements: hasNext always answers false and next always throws
 * NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._int;

import com.calnolio.base.collection.iterate.IntIterator;

import java.util.NoSuchElementException;

/**
 * An EmptyIterator does not contain any elements.
 */
public enum EmptyIntIterator implements IntIterator {
  INSTANCE;

  @Override
  public boolean hasNext() {
    return false;
  }

  @Override
  public int next() {
    throw new NoSuchElementException();
  }
}
