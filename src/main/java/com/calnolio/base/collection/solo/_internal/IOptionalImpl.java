/*
 * Immutable holder of one value that may be null, with NULL as a shared instance for the empty
 * case. getOrNull returns the value as stored, and write passes it, null included, to the first
 * GenericWriter.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.IOptional;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public final class IOptionalImpl<@Nullable E> extends AbstractISolo<E> implements IOptional<E> {
    public static final BeamInfo<IOptionalImpl> BEAM_INFO = BeamInfo.ofInternal(IOptionalImpl.class, IOptional.BEAM_INFO, 779, 4756);
    /**
     * Reusable instance holding null, typed with a wildcard so it can be handed out for any
     * element type.
     */
    public static final IOptional<?> NULL = new IOptionalImpl<>(null);
    @Nullable private final E value;

    public IOptionalImpl(@Nullable E value) {
        this.value = value;
    }

    @NoSuperJava
    static void write(final IOptionalImpl<?> instance, final ValueWriter writer, final GenericWriter[] writers)
            throws IOException {
        writers[0].write(writer, instance.value);
    }

    @Nullable
    @Override
    public E getOrNull() {
        return value;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
