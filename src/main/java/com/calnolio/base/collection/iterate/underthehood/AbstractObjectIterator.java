package com.calnolio.base.collection.iterate.underthehood;

import com.calnolio.base.collection.iterate.ObjectIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractObjectIterator<E>
  implements ObjectIterator<E> {

  /**
   * Returns the next value in the iterator. An iterator contains a finite number of values.
   * If there are no more values in the iterator,
   * {@link NoSuchElementException} is thrown.
   *
   * @return the next element of the iterator
   * @throws NoSuchElementException if there are no more values in the iteration
   */
  @Override
  public final @NotNull E next() {
    if (!hasNext()) throw new NoSuchElementException();
    return provideNext();
  }

  /**
   * Provides the next element - {@link #next()} ensures that this method is only called
   * if the iteration {@link #hasNext() has more elements}.
   *
   * @return the next element in the iteration
   */
  protected abstract @NotNull E provideNext();
}
