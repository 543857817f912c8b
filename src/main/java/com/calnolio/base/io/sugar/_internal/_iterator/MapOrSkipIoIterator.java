package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoFunction;
import com.calnolio.base.io.sugar.IoIterator;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MapOrSkipIoIterator<P, E> extends SourcedIoIterator<P, E> {

  private final IoFunction<@NotNull ? super P, @Nullable E> mapper;
  private boolean needsAdvance = true;
  private E pendingValue;
  private boolean hasPending;

  public MapOrSkipIoIterator(IoIterator<P> source, IoFunction<@NotNull ? super P, @Nullable E> mapper) {
    super(source);
    this.mapper = mapper;
  }

  @Override
  public boolean hasNext0() throws IOException {
    if(needsAdvance) advance();
    return hasPending;
  }

  @Override
  public @NotNull E next0() throws IOException {
    if(!hasNext()) throw new NoSuchElementException();
    assert(pendingValue != null);
    E value = pendingValue;
    needsAdvance = true;
    pendingValue = null;
    return value;
  }

  /**
   * Advances this iterator until either the source iterator
   * is exhausted or until a value can be passed on.
   */
  private void advance() throws IOException {
    assert(needsAdvance);
    assert(pendingValue == null);
    needsAdvance = false;
    while(source.hasNext()) {
      @Nullable E value;
      if((value = mapper.apply(source.next())) == null) continue;
      pendingValue = value;
      hasPending = true;
      return;
    }
    hasPending = false;
  }
}
