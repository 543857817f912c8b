/*
 * Provides the immutable int variant, with one cached instance for zero and a factory that
 * allocates for every other value. The default listener methods ignore the listener passed in and
 * return this. Because of that, registration and removal calls can be chained without being
 * recorded.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.IIntImpl;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable 'val' single-valued reactive collection holding an {@code int}.
 */
public interface IInt extends BInt, ICollection, DeeplyImmutableBeamable {
    BeamInfo<IInt> BEAM_INFO = BeamInfo.ofExported(IInt.class, 779, 42);

    /**
     * Cached instance returned by of(0).
     */
    IInt ZERO = new IIntImpl(0);

    static IInt of(int value) {
        // Example: of(0) returns ZERO each time, while two calls to of(5) produce two distinct
        // IIntImpl objects, so identity comparison only holds for zero.
        return value == 0 ? ZERO : new IIntImpl(value);
    }

    /* Listener methods: no-ops, the value never changes */

    @Override
    @NotNull
    default IInt onWillChange(@NotNull Consumer<IntChangeEvent> listener) {
        // Accepted without storing the listener, since with these defaults no change event is
        // emitted.
        return this;
    }

    @Override
    @NotNull
    default IInt offWillChange(@NotNull Consumer<IntChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IInt onChanged(@NotNull Consumer<IntChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IInt offChanged(@NotNull Consumer<IntChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IInt onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default IInt offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
