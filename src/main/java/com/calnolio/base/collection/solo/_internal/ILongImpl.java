/*
 * Immutable holder of one long fixed at construction; get returns it, getOrNull boxes it so the
 * result is never null, and write emits it with ValueWriter.writeLong.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.ILong;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ILongImpl extends AbstractISolo<Long> implements ILong {
    public static final BeamInfo<ILongImpl> BEAM_INFO =
            BeamInfo.ofInternal(ILongImpl.class, ILong.BEAM_INFO, 779, 4751);

    /**
     * Final and assigned only in the constructor, so an instance cannot change after it is built.
     */
    private final long value;

    public ILongImpl(long value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    static void write(final ILongImpl instance, final ValueWriter writer)
        throws IOException {
        writer.writeLong(instance.get());
    }

    @Override
    public long get() {
        return value;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    @Override
    public Long getOrNull() {
        // A new box may be produced on each call.
        return value;
    }
}
