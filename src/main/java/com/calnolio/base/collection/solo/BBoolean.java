/*
 * Declares the boolean variant of the single-value reactive type by combining RBoolean with
 * BCollection. It redeclares each inherited listener registration and removal method with BBoolean
 * as the return type. Because these returns are covariant, a chain such as
 * onChanged(...).onInvalid(...) keeps the BBoolean type.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Single-valued reactive collection holding a {@code boolean}
 * and emitting {@link BooleanChangeEvent}s upon value changes.
 */
public interface BBoolean extends RBoolean, BCollection {
    /**
     * Built with ofInterface, whereas the immutable IBoolean builds its descriptor with ofExported
     * and numeric arguments.
     */
    BeamInfo<BBoolean> BEAM_INFO = BeamInfo.ofInterface(BBoolean.class);

    @Override
    @NotNull
    BBoolean onWillChange(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull
    BBoolean offWillChange(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull
    BBoolean onChanged(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull
    BBoolean offChanged(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull
    BBoolean onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    BBoolean offInvalid(@NotNull InvalidationListener listener);
}
