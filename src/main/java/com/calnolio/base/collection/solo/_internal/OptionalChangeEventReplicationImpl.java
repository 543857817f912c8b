/*
 * Carries an optional change event in beamable form. The new value becomes a list that is empty
 * when absent, passed through beamAnyList into an IByteList. The reading constructor and
 * writeState handle the superclass state first and the byte list second, in matching order.
 * restore materializes the list and takes its first element or null. It builds an event whose old
 * value is the target's current value or null.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.OptionalChangeEventReplication;
import com.calnolio.base.collection.solo.ROptional;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalChangeEventReplicationImpl<E> extends AbstractChangeEventReplicationImpl implements OptionalChangeEventReplication<E> {
   static final BeamInfo<OptionalChangeEventReplicationImpl> beamInfo;
   // the new value as a list with one element, or empty when absent
   private final IByteList newValue;

   OptionalChangeEventReplicationImpl(@NotNull OptionalChangeEvent<?> eventIn) {
      super(eventIn);
      // When isNewValuePresent is false, the value is never fetched and an empty list is beamed
      // instead; e.g. a change from 3 to absent beams IList.of().
      this.newValue = this.beamAnyList(eventIn.isNewValuePresent() ? IList.of(eventIn.newValue()) : IList.of());
      beamInfo.validate(this);
   }

   public OptionalChangeEventReplicationImpl(BeamableObjectReader reader, GenericReader<?>[] genericReaders) throws IOException {
      super(reader);
      // The bytes are kept as read; they are materialized only in restore.
      this.newValue = reader.position("newValue").readBeamable(IByteList.class);
      reader.validate(this, beamInfo);
   }

   static void writeState(OptionalChangeEventReplicationImpl<?> _object, ValueWriter writer, GenericWriter<?>[] genericWriters) throws IOException {
      AbstractChangeEventReplicationImpl.$write(writer, _object);
      writer.writeBeamable(_object.newValue);
   }

   @Override
   public OptionalChangeEvent<E> restore(ROptional<E> rOptional) {
      // firstOrNull maps the empty list back to null, undoing the choice made in the event
      // constructor.
      @Nullable E value = this.<E>materializeAnyList(this.newValue).firstOrNull();
      // getOrNull supplies the old value, so a target that is currently empty yields a null old
      // value.
      return OptionalChangeEvent.of(rOptional, this.oldRevision, this.newRevision, rOptional.getOrNull(), value);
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
         OptionalChangeEventReplicationImpl<?> that = (OptionalChangeEventReplicationImpl)o;
         // Compares the beamed list plus both revisions; the emitter and the old value are not
         // part of the replica.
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
      beamInfo = BeamInfo.ofInternal(OptionalChangeEventReplicationImpl.class, OptionalChangeEventReplication.BEAM_INFO, 779, 3768);
   }
}
