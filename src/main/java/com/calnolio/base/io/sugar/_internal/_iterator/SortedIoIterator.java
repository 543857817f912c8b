package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;
import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class SortedIoIterator<@NotNull E> extends SourcedIoIterator<E, E> {

  private final Comparator<@NotNull ? super E> comparator;
  private IoIterator<E> sortedIterator;

  public SortedIoIterator(IoIterator<E> source, Comparator<@NotNull ? super E> comparator) {
    super(source);
    this.comparator = comparator;
  }

  @Override
  public boolean hasNext0() throws IOException {
    return sortedIterator == null ? source.hasNext() : sortedIterator.hasNext();
  }

  @Override
  public @NotNull E next0() throws IOException {
    if(sortedIterator == null) {
      WList<E> list = WList.of();
      while(source.hasNext()) list.inject(source.next());
      list.sort(comparator);
      sortedIterator = new ObjectIoIterator<>(list.iterator());
    }
    return sortedIterator.next();
  }
}
