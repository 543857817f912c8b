/*
 * Beamable tree update that applies a wrapped payload update to a node's payload. Construction
 * requires the payload update to be Beamable as well. That lets writePayload cast it and write it,
 * and lets the reading constructor read it back as a Beamable before validating against BEAM_INFO.
 * Equality and hashing depend only on the wrapped update.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.Update;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class BeamableNodeUpdate<E> extends BeamableValue implements Update<RNode<E>> {

    @NotNull public final Update<E> payloadUpdate;

    public static <E> BeamableNodeUpdate<E> of(@NotNull Update<E> payloadUpdate) {
        return new BeamableNodeUpdate<>(payloadUpdate);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Beaming
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Reading constructor: it reads the field positioned as payloadUpdate, then validates the
     * rebuilt object against BEAM_INFO. The cast to Update<E> is unchecked.
     */
    BeamableNodeUpdate(BeamableObjectReader reader, final GenericReader[] r) throws IOException {
        super(reader);
        payloadUpdate = (Update<E>) reader.position("payloadUpdate").readBeamable(Beamable.class);
        reader.validate(this, BEAM_INFO);
    }

    static void writePayload
        (BeamableNodeUpdate<?> it, ValueWriter out, GenericWriter[] w) throws IOException {
        // The cast holds because the private constructor rejects any payload update that is not
        // Beamable.
        out.writeBeamable((Beamable) it.payloadUpdate);
    }
    public static final BeamInfo<BeamableNodeUpdate> BEAM_INFO = BeamInfo.of(BeamableNodeUpdate.class, 779, 3892);

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() matches instanceof here, since the class is final.
        if (o == null || getClass() != o.getClass()) return false;
        BeamableNodeUpdate<?> that = (BeamableNodeUpdate<?>) o;
        return payloadUpdate.equals(that.payloadUpdate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(payloadUpdate);
    }

    @Override
    public void apply(@NotNull RNode<E> tree) {
        payloadUpdate.apply(tree.payload());
    }

    // -----------------------------------------------------------------------------------------------------------------

    private BeamableNodeUpdate(@NotNull Update<E> payloadUpdate) {
        // This check is what lets writePayload cast payloadUpdate to Beamable without a
        // ClassCastException.
        if (!(payloadUpdate instanceof Beamable)) {
            throw new IllegalArgumentException("payloadUpdate must be instanceof Beamable");
        }
        this.payloadUpdate = payloadUpdate;
    }

}
