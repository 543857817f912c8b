package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.collection.iterate.ObjectIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ObjectIoIterator<@NotNull E> extends AbstractIoIterator<E> {

  private final ObjectIterator<@Nullable E> iterator;

  ObjectIoIterator(ObjectIterator<E> iterator) {
    super(() -> {});
    this.iterator = iterator;
  }

  @Override
  public boolean hasNext0() {
    return iterator.hasNext();
  }

  @Override
  public @NotNull E next0() {
    return iterator.next();
  }
}
