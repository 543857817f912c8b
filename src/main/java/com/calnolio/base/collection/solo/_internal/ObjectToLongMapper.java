/*
 * Follows a long that is itself chosen by the current value of an RObject. While attached, it
 * listens for source changes. update then moves its invalidation listener onto the RLong mapped
 * from each new value and invalidates this mapper. detach removes both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.collection.solo.RObject;

import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ObjectToLongMapper<E> extends LongSolo implements Consumer<ObjectChangeEvent<E>> {
   @NotNull
   private final RObject<E> source;
   @Nullable
   private RLong current;
   @NotNull
   private final Function<E, @NotNull RLong> mapper;

   public ObjectToLongMapper(@NotNull RObject<E> source, @NotNull Function<@NotNull E, @NotNull RLong> mapper) {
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
   Long compute() {
      // when not attached, evaluate the mapping directly
      return this.current == null ? this.mapper.apply(this.source.get()).get() : this.current.get();
   }

   // switches the invalidation listener to the long mapped from the new value
   private void update(@Nullable E newValue) {
      if (this.current != null) {
         this.current.offInvalid(this);
         // Unregistering from the old RLong first stops invalidations of a long that is no longer
         // selected from reaching this mapper.
         this.current = null;
      }

      if (newValue != null) {
         this.current = this.mapper.apply(newValue);
         this.current.onInvalid(this);
      }

      // handleInvalidated runs on every update, including the first call from attach, whether or
      // not the new RLong holds a different number.
      this.handleInvalidated();
   }
}
