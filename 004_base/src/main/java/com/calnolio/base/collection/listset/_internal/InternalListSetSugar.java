/*
 * Supplies the creator, injector and trimmer that a ValueReader uses to build a WListSetImpl while
 * reading a sequence.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.scotty.underthehood.ValueReader;

public final class InternalListSetSugar {

  private InternalListSetSugar() {}

  public static final ValueReader.Creator<WListSetImpl<Object>> LIST_SET_CREATOR =
      containerLength -> containerLength == -1 ?
          new WListSetImpl<>() : new WListSetImpl<>(containerLength);

  public static final ValueReader.SequenceInjector<WListSetImpl<Object>, Object> LIST_SET_INJECTOR =
      (impl, at, value) -> {
        impl.inject(value);
        return impl;
      };

  public static final ValueReader.Trimmer<WListSetImpl<Object>> LIST_SET_TRIMMER = (impl, ignore) -> {
    impl.trimToSize();
    return impl;
  };

}
