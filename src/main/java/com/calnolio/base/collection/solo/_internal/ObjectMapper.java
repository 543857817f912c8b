/*
 * Derives a TARGET value from an RObject by applying the mapper to the source's current value
 * whenever compute runs; the source also goes to the superclass constructor, while the mapper is
 * used only here.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class ObjectMapper<@NotNull E, @NotNull TARGET> extends ObjectSolo<TARGET> {
   @NotNull
   private final RObject<E> source;
   @NotNull
   private final Function<@NotNull E, @NotNull TARGET> mapper;

   public ObjectMapper(@NotNull RObject<E> source, @NotNull Function<@NotNull E, @NotNull TARGET> mapper) {
      super(source);
      this.source = source;
      this.mapper = mapper;
   }

   @Override
   TARGET compute() {
      return this.mapper.apply(this.source.get());
   }
}
