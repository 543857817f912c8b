/*
 * Carries a change to an RInt in a form that can be written and read back: the base-class
 * revisions plus the new value, with no old value. It is built from a live IntChangeEvent or from
 * a BeamableObjectReader. writeState writes the base state and then the int, the same order the
 * reader constructor reads them. restore rebuilds an IntChangeEvent against a given RInt.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.solo.IntChangeEvent;
import com.calnolio.base.collection.solo.IntChangeEventReplication;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class IntChangeEventReplicationImpl extends AbstractChangeEventReplicationImpl implements IntChangeEventReplication {
    /**
     * Both constructors check each new instance against this registration, and beamId returns its
     * id.
     */
    static final BeamInfo<IntChangeEventReplicationImpl> BEAM_INFO =
            BeamInfo.ofInternal(IntChangeEventReplicationImpl.class,
                                IntChangeEventReplication.BEAM_INFO, 779, 3767);

    private final int newValue;

    IntChangeEventReplicationImpl(@NotNull final IntChangeEvent e) {
        super(e);

        newValue = e.newValue();

        BEAM_INFO.validate(this);
    }

    public IntChangeEventReplicationImpl(final BeamableObjectReader reader)
        throws IOException {
        super(reader);

        newValue = reader.position("newValue").readInt();

        reader.validate(this, BEAM_INFO);
    }

    @SuppressWarnings("unused")
    static void writeState(final IntChangeEventReplicationImpl instance, final ValueWriter writer)
        throws IOException {
        AbstractChangeEventReplicationImpl.$write(writer, instance);

        writer.writeInt(instance.newValue);
    }

    @Override
    public IntChangeEvent restore(final RInt source) {

        // The old value is read from the source when restore is called. With the source at 4 and
        // newValue 9, the event reports 4 to 9; calling restore after the source has already moved
        // to 9 would report 9 to 9.
        int oldValue = source.get();
        return IntChangeEvent.of(source, oldRevision, newRevision, oldValue, newValue);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @SuppressWarnings("NonFinalFieldReferenceInEquals")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final IntChangeEventReplicationImpl that = (IntChangeEventReplicationImpl)obj;
        return newValue == that.newValue
            && oldRevision == that.oldRevision
            && newRevision == that.newRevision;
    }

    @SuppressWarnings("NonFinalFieldReferencedInHashCode")
    @Override
    public int hashCode() {
        return Objects.hash(newValue, oldRevision, newRevision);
    }
}
