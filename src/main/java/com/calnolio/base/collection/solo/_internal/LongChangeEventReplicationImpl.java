/*
 * Captures a long change event in a form that can be beamed and later turned back into an event on
 * a receiving RLong. One constructor copies the revisions (through the superclass) and the new
 * value from a live event. The other reads the same state from a BeamableObjectReader. writeState
 * writes the superclass state followed by the long, so reading and writing must keep that order.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.solo.LongChangeEvent;
import com.calnolio.base.collection.solo.LongChangeEventReplication;
import com.calnolio.base.collection.solo.RLong;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class LongChangeEventReplicationImpl extends AbstractChangeEventReplicationImpl implements LongChangeEventReplication {
   static final BeamInfo<LongChangeEventReplicationImpl> beamInfo;
   /**
    * Only the new value is carried; restore takes the old value from the target instead.
    */
   private final long newValue;

   LongChangeEventReplicationImpl(@NotNull LongChangeEvent eventIn) {
      super(eventIn);
      this.newValue = eventIn.newValue();
      beamInfo.validate(this);
   }

   public LongChangeEventReplicationImpl(BeamableObjectReader reader) throws IOException {
      super(reader);
      // Read after the superclass state, the same order in which writeState writes it.
      this.newValue = reader.position("newValue").readLong();
      reader.validate(this, beamInfo);
   }

   static void writeState(LongChangeEventReplicationImpl _object, ValueWriter writer) throws IOException {
      AbstractChangeEventReplicationImpl.$write(writer, _object);
      writer.writeLong(_object.newValue);
   }

   @Override
   public LongChangeEvent restore(RLong rLong) {
      // The old value is whatever rLong holds now, not the value at the original change; e.g. if
      // rLong holds 5 and newValue is 9, the event reads 5 to 9.
      return LongChangeEvent.of(rLong, this.oldRevision, this.newRevision, rLong.get(), this.newValue);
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
         LongChangeEventReplicationImpl that = (LongChangeEventReplicationImpl)o;
         // Compares the new value and both revisions; the emitter plays no part.
         return this.newValue == that.newValue && this.oldRevision == that.oldRevision && this.newRevision == that.newRevision;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return Objects.hash(this.newValue, this.oldRevision, this.newRevision);
   }

   static {
      beamInfo = BeamInfo.ofInternal(LongChangeEventReplicationImpl.class, LongChangeEventReplication.BEAM_INFO, 779, 4239);
   }
}
