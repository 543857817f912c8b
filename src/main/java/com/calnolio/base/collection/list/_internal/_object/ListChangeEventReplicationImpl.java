/*
 * Turns a list change event into beamable fields and back. The event constructor stores the type,
 * an int list whose meaning depends on the type, and beamed bytes for new elements or an update.
 * The static write method emits these fields after the base fields, and the reader constructor
 * reads them back in the same order. restore rebuilds an event of the stored type against a given
 * list, reading any old elements from that list.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.ListChangeEvent;
import com.calnolio.base.collection.list.ListChangeEventReplication;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Objects;

/**
 * {@link ListChangeEventReplication} implementation. Old elements are not beamed: {@link #restore(RList)} takes them
 * from the list the event is restored for, which must still be in the state before the change.
 */
public final class ListChangeEventReplicationImpl<E>
        extends AbstractChangeEventReplicationImpl implements ListChangeEventReplication<E> {

    /**
     * Ties this class to the beam info of ListChangeEventReplication; both constructors validate
     * the finished instance against it.
     */
    @SuppressWarnings("rawtypes")
    public static final BeamInfo<ListChangeEventReplicationImpl> BEAM_INFO = BeamInfo.ofInternal(
            ListChangeEventReplicationImpl.class, ListChangeEventReplication.BEAM_INFO, 779, 3494);

    /**
     * Decides which of ints, newElements and update carry data, and how restore reads them.
     */
    private final ListChangeEvent.Type type;
    /** The index, the old indices, the move (old index, new index, length) or the new order, after the type. */
    private final IIntList ints;
    /** The beamed new elements of inject, replace and reset events. */
    private final IByteList newElements;
    /** The beamed update of an element update event. */
    private final IByteList update;

    ListChangeEventReplicationImpl(ListChangeEvent<E> event) {
        super(event);
        type = event.type();
        // For example, a MOVE of 2 elements from index 1 to index 4 stores [1, 4, 2], which
        // restore reads back as get(0), get(1) and get(2).
        switch (type) {
            case INJECT:
            case REPLACE:
            case UPDATE_ELEMENT:
                ints = IIntList.of(event.index());
                break;
            case EXTRACT:
                ints = event.oldIndices();
                break;
            case MOVE:
                ints = IIntList.of(event.oldIndex(), event.newIndex(), event.length());
                break;
            case ORDER:
                ints = event.newIndices();
                break;
            // These types need no indices: reset and clear take their old elements from the source
            // list at restore time, and reverse needs nothing beyond the revisions.
            case RESET:
            case CLEAR:
            case REVERSE:
                ints = IIntList.of();
                break;
            default:
                throw new ShouldNeverHappenException();
        }
        // Only INJECT, REPLACE and RESET carry new elements. Every other type gets an empty byte
        // list, so the field is never null when equals, hashCode and write use it.
        newElements = type == ListChangeEvent.Type.INJECT || type == ListChangeEvent.Type.REPLACE
                || type == ListChangeEvent.Type.RESET ? beamAnyList(event.newElements()) : IByteList.of();
        // The single update is wrapped in a one-element list so that it can go through
        // beamAnyList; restore unwraps it with first().
        update = type == ListChangeEvent.Type.UPDATE_ELEMENT ? beamAnyList(IList.of(event.update())) : IByteList.of();
        BEAM_INFO.validate(this);
    }

    /**
     * super(reader) consumes the base fields first, and the four fields below are then read in the
     * order write wrote them; reordering either side breaks materializing.
     */
    public ListChangeEventReplicationImpl(BeamableObjectReader reader, GenericReader[] generics) throws IOException {
        super(reader);
        final ValueReader value = reader.position("type");
        type = value.readBeamable(ListChangeEvent.Type.class);
        ints = value.readBeamable(IIntList.class);
        newElements = value.readBeamable(IByteList.class);
        update = value.readBeamable(IByteList.class);
        reader.validate(this, BEAM_INFO);
    }

    /**
     * Writes the base fields through $write before the type, ints, newElements and update; this
     * order must match the reads in the reader constructor.
     */
    static void write(ListChangeEventReplicationImpl<?> replication, ValueWriter writer, GenericWriter[] generics)
            throws IOException {
        AbstractChangeEventReplicationImpl.$write(writer, replication);
        writer.writeBeamable(replication.type).writeBeamable(replication.ints)
                .writeBeamable(replication.newElements).writeBeamable(replication.update);
    }

    /**
     * The restored event uses the given list as its source and the stored oldRevision and
     * newRevision.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ListChangeEvent<E> restore(RList<E> source) {
        switch (type) {
            case INJECT:
                return ListChangeEvent.ofInject(source, oldRevision, newRevision, ints.get(0),
                        materializeAnyList(newElements));
            case REPLACE:
                // REPLACE holds one index and one new element; the old element is read from source
                // at that index.
                return ListChangeEvent.ofReplace(source, oldRevision, newRevision, ints.get(0),
                        source.get(ints.get(0)), (E) materializeAnyList(newElements).first());
            case EXTRACT:
                // Each stored old index is looked up in source. For example, ints [0, 2] on a
                // source [a, b, c] yields the old elements [a, c].
                return ListChangeEvent.ofExtract(source, oldRevision, newRevision, ints,
                        IList.ofAll(ints.mapToObject(source::get)));
            case RESET:
                // RESET and CLEAR take the whole current source as their old elements.
                return ListChangeEvent.ofReset(source, oldRevision, newRevision, IList.ofAll(source),
                        materializeAnyList(newElements));
            case CLEAR:
                return ListChangeEvent.ofClear(source, oldRevision, newRevision, IList.ofAll(source));
            case MOVE:
                return ListChangeEvent.ofMove(source, oldRevision, newRevision, ints.get(0), ints.get(1), ints.get(2));
            case REVERSE:
                return ListChangeEvent.ofReverse(source, oldRevision, newRevision);
            case ORDER:
                return ListChangeEvent.ofOrder(source, oldRevision, newRevision, ints);
            case UPDATE_ELEMENT:
                return ListChangeEvent.ofUpdateElement(source, oldRevision, newRevision, ints.get(0),
                        (Update<E>) materializeAnyList(update).first());
            default:
                throw new ShouldNeverHappenException();
        }
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Equal only when the type, all three payloads and both revisions match, so two replications
     * of the same change at different revisions differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ListChangeEventReplicationImpl<?> that = (ListChangeEventReplicationImpl<?>) o;
        return type == that.type && ints.equals(that.ints) && newElements.equals(that.newElements)
                && update.equals(that.update) && oldRevision == that.oldRevision && newRevision == that.newRevision;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares.
        return Objects.hash(type, ints, newElements, update, oldRevision, newRevision);
    }
}
