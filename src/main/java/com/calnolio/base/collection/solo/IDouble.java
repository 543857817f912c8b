/*
 * Provides the immutable double variant. A factory caches only the zero value and allocates an
 * IDoubleImpl for every other value. The default listener methods discard their argument and
 * return this, so no listener is kept. Chained registration calls still compile and run.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.IDoubleImpl;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable 'val' single-valued reactive collection holding a {@code double}.
 */
public interface IDouble extends BDouble, ICollection, DeeplyImmutableBeamable {
    BeamInfo<IDouble> BEAM_INFO = BeamInfo.ofExported(IDouble.class, 779, 46);

    /**
     * Shared instance that of hands out for zero.
     */
    IDouble ZERO = new IDoubleImpl(0.0d);

    /**
     * Since -0.0 == 0.0 is true in Java, both of(0.0) and of(-0.0) return ZERO. NaN fails the
     * comparison, so of(Double.NaN) allocates, as does of(1.5).
     */
    static IDouble of(double value) {
        return value == 0.0d ? ZERO : new IDoubleImpl(value);
    }

    /* Listener methods: no-ops, the value never changes */

    @Override
    @NotNull
    default IDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> listener) {
        // Accepted and dropped, because with these defaults no change event is ever raised.
        return this;
    }

    @Override
    @NotNull
    default IDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> listener) {
        // Nothing is stored, so removal has nothing to undo.
        return this;
    }

    @Override
    @NotNull
    default IDouble onChanged(@NotNull Consumer<DoubleChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IDouble offChanged(@NotNull Consumer<DoubleChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IDouble onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default IDouble offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
