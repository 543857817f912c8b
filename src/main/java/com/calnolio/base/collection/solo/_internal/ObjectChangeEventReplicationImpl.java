/*
 * Carries an object change event in beamable form. The new value is wrapped in a one-element IList
 * and passed through beamAnyList into an IByteList. restore materializes that list again and takes
 * its first element. The reading constructor and writeState handle the superclass state first and
 * the byte list second, and the two must keep that order.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.ObjectChangeEventReplication;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ObjectChangeEventReplicationImpl<E> extends AbstractChangeEventReplicationImpl implements ObjectChangeEventReplication<E> {
   static final BeamInfo<ObjectChangeEventReplicationImpl> beamInfo;
   // the new value, beamed as a single-element list
   private final IByteList newValue;

   ObjectChangeEventReplicationImpl(@NotNull ObjectChangeEvent<?> eventIn) {
      super(eventIn);
      // Wrapping the value in a list lets beamAnyList handle whatever type it has; validate below
      // runs only once this field is assigned.
      this.newValue = this.beamAnyList(IList.of(eventIn.newValue()));
      beamInfo.validate(this);
   }

   public ObjectChangeEventReplicationImpl(BeamableObjectReader reader, GenericReader<?>[] genericReaders) throws IOException {
      super(reader);
      // The bytes are kept as read; they are turned back into a value only when restore runs.
      this.newValue = reader.position("newValue").readBeamable(IByteList.class);
      reader.validate(this, beamInfo);
   }

   static void writeState(ObjectChangeEventReplicationImpl<?> _object, ValueWriter writer, GenericWriter<?>[] genericWriters) throws IOException {
      AbstractChangeEventReplicationImpl.$write(writer, _object);
      writer.writeBeamable(_object.newValue);
   }

   @Override
   public ObjectChangeEvent<E> restore(RObject<E> rObject) {
      // first() relies on the list holding the single element that the event constructor wrote.
      @NotNull E value = this.<E>materializeAnyList(this.newValue).first();
      // The old value is rObject's current value, since the original old value was never beamed.
      return ObjectChangeEvent.of(rObject, this.oldRevision, this.newRevision, rObject.get(), value);
   }

   @Override
   public BeamId beamId() {
      return beamInfo.beamId();
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         ObjectChangeEventReplicationImpl<?> that = (ObjectChangeEventReplicationImpl)o;
         // Compares the beamed list rather than a restored value, plus both revisions.
         return Objects.equals(this.newValue, that.newValue) && this.oldRevision == that.oldRevision && this.newRevision == that.newRevision;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.newValue, this.oldRevision, this.newRevision);
   }

   static {
      beamInfo = BeamInfo.ofInternal(ObjectChangeEventReplicationImpl.class, ObjectChangeEventReplication.BEAM_INFO, 779, 3764);
   }
}
