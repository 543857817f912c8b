package com.calnolio.base.io.sugar._internal._iterator;

import com.calnolio.base.io.sugar.IoIterator;

abstract class SourcedIoIterator<P, E> extends AbstractIoIterator<E> {

  final IoIterator<P> source;

  SourcedIoIterator(IoIterator<P> source) {
    super(source);
    this.source = source;
  }
}
