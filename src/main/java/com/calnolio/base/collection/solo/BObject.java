/*
 * Declares the object variant of the single-value reactive type by combining RObject<E> with
 * BCollection. It redeclares every listener add and remove method to return BObject<E>, so chained
 * registrations keep both the interface and the element type. Change listeners receive
 * ObjectChangeEvent<E>, which is parameterised by the same E.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Single-valued reactive collection holding an object
 * and emitting {@link ObjectChangeEvent}s upon value changes.
 */
public interface BObject<E> extends RObject<E>, BCollection {
    /**
     * The raw BObject type appears here because a class literal cannot carry the element parameter
     * E.
     */
    BeamInfo<BObject> BEAM_INFO = BeamInfo.ofInterface(BObject.class);

    @Override
    @NotNull
    BObject<E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull
    BObject<E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull
    BObject<E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull
    BObject<E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener);

    @Override
    @NotNull
    BObject<E> onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    BObject<E> offInvalid(@NotNull InvalidationListener listener);
}
