/*
 * Records a change of an optional value, where null on either side means absent, together with the
 * emitter and the previous and next revisions held by the superclass. replicate produces an
 * OptionalChangeEventReplicationImpl that keeps only the revisions and the new value. equals and
 * hashCode combine the superclass state with both values.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.OptionalChangeEventReplication;
import com.calnolio.base.collection.solo.ROptional;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalChangeEventImpl<E> extends AbstractChangeEvent<ROptional<E>, OptionalChangeEventReplication<E>> implements OptionalChangeEvent<E> {
   @Nullable
   private final E oldVal;
   @Nullable
   private final E newVal;

   public OptionalChangeEventImpl(@NotNull ROptional<E> emitter, int previousRevision, int nextRevision, @Nullable E oldValue, @Nullable E newValue) {
      super(emitter, previousRevision, nextRevision);
      this.oldVal = oldValue;
      this.newVal = newValue;
   }

   @Override
   @Nullable
   public E oldValueOrNull() {
      return this.oldVal;
   }

   @Override
   @Nullable
   public E newValueOrNull() {
      return this.newVal;
   }

   @Override
   @NotNull
   public OptionalChangeEventReplication<E> replicate() {
      // The replica notes whether the new value was present, so restore can reproduce an absent
      // value.
      return new OptionalChangeEventReplicationImpl<>(this);
   }

   @Override
   public String toString() {
      // Absent values print as null, so a value appearing shows as oldValue=null, newValue=7.
      return "oldValue=" + this.oldVal + ", newValue=" + this.newVal;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         if (!super.equals(o)) {
            return false;
         } else {
            OptionalChangeEventImpl<?> that = (OptionalChangeEventImpl)o;
            // Objects.equals treats two absent values as equal, so two events that both go from
            // absent to absent can match.
            return Objects.equals(this.oldVal, that.oldVal) && Objects.equals(this.newVal, that.newVal);
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(super.hashCode(), this.oldVal, this.newVal);
   }
}
