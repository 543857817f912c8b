package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class PeekIoIterator<E> extends SourcedIoIterator<E, E> {

  private final IoConsumer<E> consumer;

  public PeekIoIterator(IoIterator<E> source, IoConsumer<E> consumer) {
    super(source);
    this.consumer = consumer;
  }

  @Override
  public boolean hasNext0() throws IOException {
    return source.hasNext();
  }

  @Override
  public @NotNull E next0() throws IOException {
    E value;
    consumer.accept(value = source.next());
    return value;
  }
}
