/*
 * Declares the long variant of the single-value reactive type by combining RLong with BCollection.
 * Each inherited listener add and remove method is redeclared to return BLong. Chained calls such
 * as onWillChange(...).onChanged(...) therefore keep the BLong type.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Single-valued reactive collection holding a {@code long}
 * and emitting {@link LongChangeEvent}s upon value changes.
 */
public interface BLong extends RLong, BCollection {
    /**
     * Created with ofInterface, whereas ILong builds its descriptor with ofExported.
     */
    BeamInfo<BLong> BEAM_INFO = BeamInfo.ofInterface(BLong.class);

    @Override
    @NotNull
    BLong onWillChange(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull
    BLong offWillChange(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull
    BLong onChanged(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull
    BLong offChanged(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull
    BLong onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    BLong offInvalid(@NotNull InvalidationListener listener);
}
