/*
 * Carries what is needed to rebuild a change to an RDouble: the revisions held by the base class
 * and the new value, with the old value left out. It is built either from a live DoubleChangeEvent
 * or by reading a BeamableObjectReader. writeState emits the base state and then the double, in
 * the order the reader constructor consumes them. restore rebuilds an event against a supplied
 * RDouble.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.solo.DoubleChangeEvent;
import com.calnolio.base.collection.solo.DoubleChangeEventReplication;
import com.calnolio.base.collection.solo.RDouble;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class DoubleChangeEventReplicationImpl extends AbstractChangeEventReplicationImpl implements DoubleChangeEventReplication {
    static final BeamInfo<DoubleChangeEventReplicationImpl> BEAM_INFO =
            BeamInfo.ofInternal(DoubleChangeEventReplicationImpl.class,
                                DoubleChangeEventReplication.BEAM_INFO, 779, 3766);

    private final double newValue;

    DoubleChangeEventReplicationImpl(@NotNull final DoubleChangeEvent e) {
        super(e);

        newValue = e.newValue();

        // Validation runs last, after newValue is set, so the check sees the fully built instance.
        BEAM_INFO.validate(this);
    }

    public DoubleChangeEventReplicationImpl(final BeamableObjectReader reader)
        throws IOException {
        super(reader);

        newValue = reader.position("newValue").readDouble();

        reader.validate(this, BEAM_INFO);
    }

    @SuppressWarnings("unused")
    static void writeState(final DoubleChangeEventReplicationImpl instance, final ValueWriter writer)
        throws IOException {
        AbstractChangeEventReplicationImpl.$write(writer, instance);

        writer.writeDouble(instance.newValue);
    }

    @Override
    public DoubleChangeEvent restore(final RDouble source) {

        // The old value comes from the source at call time. If the source holds 1.5 and newValue
        // is 2.0, the event reports 1.5 to 2.0.
        double oldValue = source.get();
        return DoubleChangeEvent.of(source, oldRevision, newRevision, oldValue, newValue);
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
        final DoubleChangeEventReplicationImpl that = (DoubleChangeEventReplicationImpl)obj;
        // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, which agrees with the
        // Double hash used in hashCode.
        return Double.compare(that.newValue, newValue) == 0
            && oldRevision == that.oldRevision
            && newRevision == that.newRevision;
    }

    @SuppressWarnings("NonFinalFieldReferencedInHashCode")
    @Override
    public int hashCode() {
        return Objects.hash(newValue, oldRevision, newRevision);
    }
}
