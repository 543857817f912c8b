/*
 * Declares the double variant of the single-value reactive type by combining RDouble with
 * BCollection. It narrows the return type of every inherited listener add and remove method to
 * BDouble. Callers can therefore chain registrations without casting back from the parent types.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Single-valued reactive collection holding a {@code double}
 * and emitting {@link DoubleChangeEvent}s upon value changes.
 */
public interface BDouble extends RDouble, BCollection {
    /**
     * Uses ofInterface, while the immutable IDouble builds its descriptor with ofExported.
     */
    BeamInfo<BDouble> BEAM_INFO = BeamInfo.ofInterface(BDouble.class);

    @Override
    @NotNull
    BDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    BDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    BDouble onChanged(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    BDouble offChanged(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    BDouble onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    BDouble offInvalid(@NotNull InvalidationListener listener);
}
