/*
 * Presents a fixed first element followed by every element of another iterable, as one iterable.
 * Each iterator yields the head once and then delegates to a fresh iterator over the tail. The
 * size is one more than the tail's size, or -1 when the tail is not sized.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import org.jetbrains.annotations.NotNull;

public final class HeadedByElementObjectIterable<E> extends AbstractObjectIterable<E> {

  private final E head;
  private final ObjectIterable<E> tail;

  public HeadedByElementObjectIterable(E head, ObjectIterable<E> tail) {
    this.head = head;
    this.tail = tail;
  }

  @NotNull @Override public ObjectIterator<E> iterator() {
    return new HeadedIterator();
  }

  @Override public int size() {
    // -1 marks an unknown size, so an unsized tail makes this unsized too; a sized tail of 3 gives
    // 4.
    return tail.isSized() ? 1 + tail.size() : -1;
  }

  private final class HeadedIterator implements ObjectIterator<E> {

    private final ObjectIterator<E> iterator;
    /**
     * Starts false, so hasNext is true before the head is returned even when the tail is empty.
     */
    private boolean headReturned;

    private HeadedIterator() {
      this.iterator = tail.iterator();
    }

    @Override public boolean hasNext() {
      return !headReturned || iterator.hasNext();
    }

    @NotNull @Override public E next() {
      if (headReturned)
        return iterator.next();
      else {
        headReturned = true;
        return head;
      }
    }
  }

}
