/*
 * Follows an optional value that is itself chosen by the current value of an RObject. While
 * attached, it listens for source changes. update then moves its invalidation listener onto the
 * ROptional mapped from each new value and invalidates this mapper. detach removes both listeners.
 * compute yields null when the selected optional is empty.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.collection.solo.ROptional;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectToOptionalMapper<@NotNull E, @Nullable TARGET> extends OptionalSolo<TARGET> implements Consumer<ObjectChangeEvent<E>> {
   @NotNull
   private final RObject<@NotNull E> source;
   @Nullable
   private ROptional<@Nullable TARGET> current;
   @NotNull
   private final Function<@NotNull E, @NotNull ROptional<@Nullable TARGET>> mapper;

   public ObjectToOptionalMapper(@NotNull RObject<@NotNull E> source, @NotNull Function<@NotNull E, @NotNull ROptional<@Nullable TARGET>> mapper) {
      super(source);
      this.source = source;
      this.mapper = mapper;
   }

   @Override
   public void accept(ObjectChangeEvent<E> event) {
      this.update(event.newValue());
   }

   @Override
   void attach() {
      this.source.onChanged(this);
      this.update(this.source.get());
   }

   @Override
   void detach() {
      this.source.offChanged(this);
      if (this.current != null) {
         this.current.offInvalid(this);
         // With current cleared, compute falls back to mapping the source directly.
         this.current = null;
      }
   }

   @Override
   @Nullable
   TARGET compute() {
      // when not attached, evaluate the mapping directly
      return this.current == null ? this.mapper.apply(this.source.get()).getOrNull() : this.current.getOrNull();
   }

   // switches the invalidation listener to the optional mapped from the new value
   private void update(@Nullable E newValue) {
      if (this.current != null) {
         this.current.offInvalid(this);
         // Unregistering from the old optional first stops its invalidations from reaching this
         // mapper after another one is selected.
         this.current = null;
      }

      if (newValue != null) {
         this.current = this.mapper.apply(newValue);
         this.current.onInvalid(this);
      }

      // handleInvalidated runs on every update, including the first call from attach, even if both
      // optionals hold the same value.
      this.handleInvalidated();
   }
}
