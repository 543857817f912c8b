/*
 * Immutable holder of one int fixed when built; get returns the primitive, getOrNull returns a
 * boxed copy that cannot be null, and write passes it to ValueWriter.writeInt.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.IInt;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class IIntImpl extends AbstractISolo<Integer> implements IInt {
    public static final BeamInfo<IIntImpl> BEAM_INFO =
            BeamInfo.ofInternal(IIntImpl.class, IInt.BEAM_INFO, 779, 4750);

    /**
     * Final and set only by the constructor, so every read returns the same value.
     */
    private final int value;

    public IIntImpl(int value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    static void write(final IIntImpl instance, final ValueWriter writer)
        throws IOException {
        writer.writeInt(instance.get());
    }

    @Override
    public int get() {
        return value;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    @Override
    public Integer getOrNull() {
        // Autoboxing here may hand out a cached Integer for small values.
        return value;
    }
}
