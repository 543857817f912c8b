/*
 * Immutable holder of a single boolean fixed at construction; isTrue and getOrNull both return it,
 * and write emits it to a ValueWriter.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.IBoolean;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class IBooleanImpl extends AbstractISolo<Boolean> implements IBoolean {
    public static final BeamInfo<IBooleanImpl> BEAM_INFO =
            BeamInfo.ofInternal(IBooleanImpl.class, IBoolean.BEAM_INFO, 779, 4746);

    private final boolean value;

    public IBooleanImpl(boolean value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    static void write(final IBooleanImpl instance, final ValueWriter writer)
        throws IOException {
        // Only the value itself is written; this method emits nothing else.
        writer.writeBoolean(instance.value);
    }

    @Override
    public boolean isTrue() {
        return value;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    @Override
    public Boolean getOrNull() {
        // The primitive is autoboxed, so the result is never null despite the method's name.
        return value;
    }
}
