/*
 * Declares the nullable-object variant of the single-value reactive type by combining ROptional<E>
 * with BCollection. Its element parameter is annotated @Nullable, so the held value may be null.
 * Each listener add and remove method is redeclared to return BOptional<E>, which keeps the type
 * through chained calls.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single-valued reactive collection holding a nullable object
 * and emitting {@link OptionalChangeEvent}s upon value changes.
 */
public interface BOptional<@Nullable E> extends ROptional<E>, BCollection {
    /**
     * Uses the raw BOptional type, because a class literal cannot express the parameter E.
     */
    BeamInfo<BOptional> BEAM_INFO = BeamInfo.ofInterface(BOptional.class);

    @Override
    @NotNull
    BOptional<E> onWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull
    BOptional<E> offWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull
    BOptional<E> onChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull
    BOptional<E> offChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener);

    @Override
    @NotNull
    BOptional<E> onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    BOptional<E> offInvalid(@NotNull InvalidationListener listener);
}
