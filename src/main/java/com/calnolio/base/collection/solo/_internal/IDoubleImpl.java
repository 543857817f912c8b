/*
 * Immutable holder of one double set at construction; get returns it as a primitive, getOrNull
 * boxes it, and write emits it through a ValueWriter.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.IDouble;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class IDoubleImpl extends AbstractISolo<Double> implements IDouble {
    public static final BeamInfo<IDoubleImpl> BEAM_INFO =
            BeamInfo.ofInternal(IDoubleImpl.class, IDouble.BEAM_INFO, 779, 4748);

    /**
     * Final and set only in the constructor, so an instance never changes.
     */
    private final double value;

    public IDoubleImpl(double value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    static void write(final IDoubleImpl instance, final ValueWriter writer)
        throws IOException {
        writer.writeDouble(instance.get());
    }

    @Override
    public double get() {
        return value;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @NotNull
    @Override
    public Double getOrNull() {
        // Boxing a primitive means this never returns null, even when the value is NaN.
        return value;
    }
}
