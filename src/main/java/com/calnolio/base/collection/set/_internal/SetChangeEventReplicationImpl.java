/*
 * Serializable form of a SetChangeEvent: the elements are beamed into byte lists and the target is
 * dropped. It is built either from a live event or from a reader. write emits the superclass part,
 * then the type and both lists, in the order the reading constructor consumes them. restore
 * rebuilds the event against a target the caller supplies. For RESET and CLEAR it takes the old
 * elements from the target's current content instead of from stored bytes.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.SetChangeEvent;
import com.calnolio.base.collection.set.SetChangeEventReplication;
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

public final class SetChangeEventReplicationImpl<E>
    extends AbstractChangeEventReplicationImpl implements SetChangeEventReplication<E>
{
    /**
     * The internal id 3588 is declared as an implementation of the exported
     * SetChangeEventReplication id.
     */
    static final BeamInfo<SetChangeEventReplicationImpl> BEAM_INFO_IMPL = BeamInfo.ofInternal(
            SetChangeEventReplicationImpl.class, SetChangeEventReplication.BEAM_INFO, 779, 3588);

    private final SetChangeEvent.Type type;
    private final IByteList oldElements;
    private final IByteList newElements;

    /**
     * Only the lists that restore reads for the given type are beamed; each list it never reads is
     * stored as an empty IByteList. For example, EXTRACT keeps only the old elements.
     */
    SetChangeEventReplicationImpl(SetChangeEvent<?> changeEvent) {
        super(changeEvent);
        type = changeEvent.type();
        switch (changeEvent.type()) {
        case EXTRACT:
            oldElements = beamAnyList(changeEvent.oldElements());
            newElements = IByteList.of();
            break;
        case INJECT:
        // RESET stores no old elements, because restore rebuilds them from the target.
        case RESET:
            oldElements = IByteList.of();
            newElements = beamAnyList(changeEvent.newElements());
            break;
        case REPLACE:
            oldElements = beamAnyList(changeEvent.oldElements());
            newElements = beamAnyList(changeEvent.newElements());
            break;
        // CLEAR stores neither list, because restore takes the cleared elements from the target.
        case CLEAR:
            oldElements = IByteList.of();
            newElements = IByteList.of();
            break;
        default:
            throw new ShouldNeverHappenException();
        }
        // Validation runs only after all three fields are set.
        BEAM_INFO_IMPL.validate(this);
    }

    @SuppressWarnings("unused")
    public SetChangeEventReplicationImpl(BeamableObjectReader r, GenericReader[] g) throws IOException {
        super(r);
        // One reader positioned at "type" serves all three reads, which consume type, oldElements
        // and newElements in sequence. That order must stay in step with write.
        ValueReader p = r.position("type");
        type = p.readBeamable(SetChangeEvent.Type.class);
        oldElements = p.readBeamable(IByteList.class);
        newElements = p.readBeamable(IByteList.class);
        r.validate(this, BEAM_INFO_IMPL);
    }

    @SuppressWarnings({"rawtypes", "unused"})
    static void write(SetChangeEventReplicationImpl<?> r, ValueWriter w, GenericWriter[] g)
        throws IOException
    {
        // The superclass fields go first, mirroring super(r) in the reading constructor.
        AbstractChangeEventReplicationImpl.$write(w, r);
        w.writeBeamable(r.type)
                .writeBeamable(r.oldElements)
                .writeBeamable(r.newElements);
    }

    @SuppressWarnings("unchecked")
    @Override public SetChangeEvent<E> restore(RSet<E> target) {
        switch (type) {
        // INJECT reads only newElements and EXTRACT only oldElements, which are exactly the lists
        // the constructor kept for those types.
        case INJECT:
            return SetChangeEvent.ofInject(target, oldRevision, newRevision,
                    materializeAnyList(newElements));
        case EXTRACT:
            return SetChangeEvent.ofExtract(target, oldRevision, newRevision,
                    materializeAnyList(oldElements));
        case RESET:
            return SetChangeEvent.ofReset(target, oldRevision, newRevision,
                    IList.ofAll(target), materializeAnyList(newElements));
        case REPLACE:
            return SetChangeEvent.ofReplace(target, oldRevision, newRevision,
                    materializeAnyList(oldElements), materializeAnyList(newElements));
        case CLEAR:
            return SetChangeEvent.ofClear(target, oldRevision, newRevision, IList.ofAll(target));
        default:
            throw new ShouldNeverHappenException();
        }
    }

    @Override public BeamId beamId() {return BEAM_INFO_IMPL.beamId();}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SetChangeEventReplicationImpl<?> that = (SetChangeEventReplicationImpl<?>) o;
        // The type is compared by identity because it is an enum constant, and the byte lists and
        // both revisions must also match.
        return type == that.type && Objects.equals(oldElements, that.oldElements)
                && Objects.equals(
                        newElements, that.newElements) && oldRevision == that.oldRevision
                && newRevision == that.newRevision;
    }

    @Override
    public int hashCode() {
        // The hash covers the same five fields as equals.
        return Objects.hash(type, oldElements, newElements, oldRevision, newRevision);
    }
}
