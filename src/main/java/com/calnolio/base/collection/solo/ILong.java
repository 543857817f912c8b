/*
 * Provides the immutable long variant. Zero is cached in ZERO, and of allocates a new ILongImpl
 * for every other value. The default listener methods return this without recording the listener.
 * This keeps chained calls working while no event ever reaches the listener.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.ILongImpl;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable 'val' single-valued reactive collection holding a {@code long}.
 */
public interface ILong extends BLong, ICollection, DeeplyImmutableBeamable {
    BeamInfo<ILong> BEAM_INFO = BeamInfo.ofExported(ILong.class, 779, 44);

    /**
     * Shared instance returned whenever of is called with 0L.
     */
    ILong ZERO = new ILongImpl(0L);

    static ILong of(long value) {
        // Example: of(0L) returns ZERO, while of(7L) allocates a new ILongImpl on every call, so
        // two such results are separate objects.
        return value == 0L ? ZERO : new ILongImpl(value);
    }

    /* Listener methods: no-ops, the value never changes */

    @Override
    @NotNull
    default ILong onWillChange(@NotNull Consumer<LongChangeEvent> listener) {
        // The listener is ignored. Returning this preserves chaining for callers that register on
        // any BLong.
        return this;
    }

    @Override
    @NotNull
    default ILong offWillChange(@NotNull Consumer<LongChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default ILong onChanged(@NotNull Consumer<LongChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default ILong offChanged(@NotNull Consumer<LongChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default ILong onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default ILong offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
