/*
 * Declares the int variant of the single-value reactive type by combining RInt with BCollection.
 * Each inherited listener add and remove method is redeclared to return BInt. A chain of
 * registrations on a BInt therefore stays typed as BInt.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Single-valued reactive collection holding an {@code int}
 * and emitting {@link IntChangeEvent}s upon value changes.
 */
public interface BInt extends RInt, BCollection {
    /**
     * Built with ofInterface, unlike IInt, whose descriptor comes from ofExported.
     */
    BeamInfo<BInt> BEAM_INFO = BeamInfo.ofInterface(BInt.class);

    @Override
    @NotNull
    BInt onWillChange(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull
    BInt offWillChange(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull
    BInt onChanged(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull
    BInt offChanged(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull
    BInt onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    BInt offInvalid(@NotNull InvalidationListener listener);
}
