package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class SkipIoIterator<E> extends SourcedIoIterator<E, E> {

  private long remaining;
  private boolean skipped;

  public SkipIoIterator(IoIterator<E> source, long toSkip) {
    super(source);

    remaining = toSkip;
  }

  @Override
  public boolean hasNext0() throws IOException {
    skip();
    return source.hasNext();
  }

  @Override
  public @NotNull E next0() throws IOException {
    skip();
    return source.next();
  }

  private void skip() throws IOException {
    if(skipped) return;
    while(source.hasNext() && remaining-- > 0) source.next();
    skipped = true;
  }
}
