package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoFunctionWithIndex;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class MapWithIndexIoIterator<P, E> extends SourcedIoIterator<P, E> {

  private final IoFunctionWithIndex<@NotNull ? super P, @NotNull E> mapper;
  private int index;

  public MapWithIndexIoIterator(IoIterator<P> source, IoFunctionWithIndex<@NotNull ? super P, @NotNull E> mapper) {
    super(source);
    this.mapper = mapper;
  }

  @Override
  public boolean hasNext0() throws IOException {
    return source.hasNext();
  }

  @Override
  public @NotNull E next0() throws IOException {
    return mapper.apply(index++, source.next());
  }
}
