/*
 * Records a change of a non-null object value together with the previous and next revision numbers
 * and the emitter, which the superclass holds. replicate turns it into an
 * ObjectChangeEventReplicationImpl that keeps only the revisions and the new value. equals and
 * hashCode combine the superclass state with the old and new values.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEvent;
import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.ObjectChangeEventReplication;
import com.calnolio.base.collection.solo.RObject;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ObjectChangeEventImpl<E> extends AbstractChangeEvent<RObject<E>, ObjectChangeEventReplication<E>> implements ObjectChangeEvent<E> {
   @NotNull
   private final E oldVal;
   @NotNull
   private final E newVal;

   public ObjectChangeEventImpl(@NotNull RObject<E> emitter, int previousRevision, int nextRevision, @NotNull E oldValue, @NotNull E newValue) {
      super(emitter, previousRevision, nextRevision);
      this.oldVal = oldValue;
      this.newVal = newValue;
   }

   @Override
   @NotNull
   public E oldValue() {
      return this.oldVal;
   }

   @Override
   @NotNull
   public E newValue() {
      return this.newVal;
   }

   @Override
   @NotNull
   public ObjectChangeEventReplication<E> replicate() {
      // The replica drops oldValue; restoring it later takes the old value from the target
      // instead.
      return new ObjectChangeEventReplicationImpl<>(this);
   }

   @Override
   public String toString() {
      return "oldValue=" + this.oldVal + ", newValue=" + this.newVal;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         // The superclass comparison must pass before the values are compared, matching hashCode,
         // which mixes in super.hashCode.
         if (!super.equals(o)) {
            return false;
         } else {
            ObjectChangeEventImpl<?> that = (ObjectChangeEventImpl)o;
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
