/*
 * Provides the immutable variant holding a possibly null object. Both factory paths funnel null to
 * one shared instance taken from IOptionalImpl.NULL, while a non-null value gets its own
 * IOptionalImpl. Each default listener method returns this without recording the listener, so with
 * these defaults registration and removal have no effect.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.IOptionalImpl;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable 'val' single-valued reactive collection holding a nullable object.
 */
public interface IOptional<@Nullable E> extends BOptional<E>, ICollection, DeeplyImmutableBeamable {
    /**
     * Built with ofExported on the raw IOptional type, since a class literal cannot express E.
     */
    BeamInfo<IOptional> BEAM_INFO = BeamInfo.ofExported(IOptional.class, 779, 50);

    static <@Nullable E> IOptional<E> of(@Nullable E value) {
        // Example: of(null) delegates to of() and returns the shared instance, while of("x")
        // allocates a new IOptionalImpl on each call.
        return value == null ? of() : new IOptionalImpl<>(value);
    }

    static <@Nullable E> IOptional<E> of() {
        // Every element type receives the same IOptionalImpl.NULL object through an unchecked
        // cast.
        return (IOptional<E>)IOptionalImpl.NULL;
    }

    /* Listener methods: no-ops, the value never changes */

    @Override
    @NotNull
    default IOptional<E> onWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        // The listener is ignored, and this is returned so that chained calls still work.
        return this;
    }

    @Override
    @NotNull
    default IOptional<E> offWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return this;
    }

    @Override
    @NotNull
    default IOptional<E> onChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return this;
    }

    @Override
    @NotNull
    default IOptional<E> offChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return this;
    }

    @Override
    @NotNull
    default IOptional<@NotNull E> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default IOptional<@NotNull E> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
