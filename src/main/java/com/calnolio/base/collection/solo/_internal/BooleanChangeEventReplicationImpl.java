/*
 * Carries the parts of a boolean change event needed to rebuild it elsewhere: the two revisions
 * kept by the base class and the new value, but not the old value. One constructor copies them
 * from a live event, the other reads them back from a BeamableObjectReader. writeState writes the
 * base fields first and then the boolean, matching the order the reader constructor reads them.
 * restore turns this data back into an event against a given RBoolean.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.solo.BooleanChangeEvent;
import com.calnolio.base.collection.solo.BooleanChangeEventReplication;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class BooleanChangeEventReplicationImpl extends AbstractChangeEventReplicationImpl implements BooleanChangeEventReplication {
    /**
     * Ties this class to its interface's BeamInfo; both constructors validate new instances
     * against it, and beamId reports its id.
     */
    static final BeamInfo<BooleanChangeEventReplicationImpl> BEAM_INFO =
            BeamInfo.ofInternal(BooleanChangeEventReplicationImpl.class,
                                BooleanChangeEventReplication.BEAM_INFO, 779, 3765);

    private final boolean newValue;

    BooleanChangeEventReplicationImpl(@NotNull final BooleanChangeEvent e) {
        super(e);

        newValue = e.newValue();

        BEAM_INFO.validate(this);
    }

    public BooleanChangeEventReplicationImpl(final BeamableObjectReader reader)
        throws IOException {
        super(reader);

        // Read after the base constructor has run, the same order in which writeState emits the
        // base state and then newValue.
        newValue = reader.position("newValue").readBoolean();

        reader.validate(this, BEAM_INFO);
    }

    @SuppressWarnings("unused")
    static void writeState(final BooleanChangeEventReplicationImpl instance, final ValueWriter writer)
        throws IOException {
        AbstractChangeEventReplicationImpl.$write(writer, instance);

        writer.writeBoolean(instance.newValue);
    }

    @Override
    public BooleanChangeEvent restore(final RBoolean source) {
        // The old value is not stored but taken from the source's current state. If the source
        // holds false and newValue is true, the rebuilt event reports false to true with the
        // stored revisions.
        final boolean oldValue = source.isTrue();

        return BooleanChangeEvent.of(source, oldRevision, newRevision, oldValue, newValue);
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
        final BooleanChangeEventReplicationImpl that = (BooleanChangeEventReplicationImpl)obj;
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
