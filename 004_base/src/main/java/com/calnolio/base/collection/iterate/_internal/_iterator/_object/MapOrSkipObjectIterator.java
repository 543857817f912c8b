/*
 * Wraps a source iterator, applies a mapper to each element and yields only the non-null results,
 * skipping elements the mapper maps to null. hasNext looks ahead by pulling source elements until
 * one maps to non-null and parks it in pending. provideNext hands that value over and flags that
 * the next hasNext must fetch again.
 */
package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MapOrSkipObjectIterator<E extends Object, R extends Object> extends AbstractObjectIterator<R> {

  private final ObjectIterator<E> source;
  private final Function<@NotNull ? super E, @Nullable R> mapper;

  public MapOrSkipObjectIterator(ObjectIterator<E> source,
                                 Function<@NotNull ? super E, @Nullable R> mapper) {
    this.source = source;
    this.mapper = mapper;
  }

  private R pending;
  private boolean hasPending;
  /**
   * True at the start and after each handover, so repeated hasNext calls do not consume further
   * source elements.
   */
  private boolean needFetch = true;

  @Override public boolean hasNext() {
    if (needFetch)
      fetchNext();

    return hasPending;
  }

  @NotNull @Override protected R provideNext() {
    // Requires a prior hasNext that returned true.
    assert pending != null;
    R r = pending;
    needFetch = true;
    pending = null;
    return r;
  }

  private void fetchNext() {
    assert needFetch && pending == null;
    needFetch = false;
    while (source.hasNext()) {
      @Nullable R r = mapper.apply(source.next());
      if (r != null) {
        pending = r;
        hasPending = true;
        return;
      }
    }
    // The source ran out without a non-null result; needFetch stays false, so later hasNext calls
    // keep reporting false.
    hasPending = false;
  }

}
