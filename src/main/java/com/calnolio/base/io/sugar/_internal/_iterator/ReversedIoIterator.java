package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.collection.list.WList;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ReversedIoIterator<@NotNull E> extends SourcedIoIterator<E, E> {

  private IoIterator<E> reversedIterator;

  public ReversedIoIterator(IoIterator<E> source) {
    super(source);
  }

  @Override
  public boolean hasNext0() throws IOException {
    return reversedIterator == null? source.hasNext() : reversedIterator.hasNext();
  }

  @Override
  public @NotNull E next0() throws IOException {
    if(reversedIterator == null) {
      WList<E> list = WList.of();
      source.forEachRemaining(list::inject);
      reversedIterator = new ObjectIoIterator<>(list.reversed().iterator());
    }
    return reversedIterator.next();
  }
}
