/*
 * Derives a long from an RObject by applying the mapper to the source's current value each time
 * compute runs; the source also goes to the superclass constructor.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class LongMapper<E> extends LongSolo {
   @NotNull
   private final RObject<E> source;
   @NotNull
   private final Function<E, @NotNull Long> mapper;

   public LongMapper(@NotNull RObject<E> source, @NotNull Function<@NotNull E, @NotNull Long> mapper) {
      super(source);
      this.source = source;
      this.mapper = mapper;
   }

   @Override
   Long compute() {
      return this.mapper.apply(this.source.get());
   }
}
