/*
 * Provides the immutable variant holding a non-null object. Unlike the primitive variants, it
 * caches no instance, so of allocates on every call. The default listener methods accept their
 * argument, keep nothing and return this. Callers written against BObject can therefore chain
 * registrations on this value unchanged.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.IObjectImpl;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable 'val' single-valued reactive collection holding an object.
 */
public interface IObject<@NotNull E> extends BObject<E>, ICollection, DeeplyImmutableBeamable {
    /**
     * The raw IObject type is required because a class literal cannot carry E.
     */
    BeamInfo<IObject> BEAM_INFO = BeamInfo.ofExported(IObject.class, 779, 48);

    static <@NotNull E> IObject<E> of(@NotNull E value) {
        // Each call creates a new IObjectImpl, so two calls with the same value yield two distinct
        // objects.
        return new IObjectImpl<>(value);
    }

    /* Listener methods: no-ops, the value never changes */

    @Override
    @NotNull
    default IObject<E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        // The listener is not kept. Returning this lets the call take part in a chain.
        return this;
    }

    @Override
    @NotNull
    default IObject<E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    @Override
    @NotNull
    default IObject<E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    @Override
    @NotNull
    default IObject<E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return this;
    }

    @Override
    @NotNull
    default IObject<@NotNull E> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default IObject<@NotNull E> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
