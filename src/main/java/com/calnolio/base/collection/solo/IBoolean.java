/*
 * Provides the immutable boolean variant. It keeps exactly two shared instances, TRUE and FALSE,
 * and its factory picks between them, so of never allocates. Every default listener method ignores
 * its argument and returns this, so with these defaults nothing is registered or removed.
 * Returning this keeps chained calls valid.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.IBooleanImpl;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable 'val' single-valued reactive collection holding a {@code boolean}.
 */
public interface IBoolean extends BBoolean, ICollection, DeeplyImmutableBeamable {
    /**
     * Unlike BBoolean, this descriptor comes from ofExported.
     */
    BeamInfo<IBoolean> BEAM_INFO = BeamInfo.ofExported(IBoolean.class, 779, 40);

    IBoolean TRUE = new IBooleanImpl(true);
    IBoolean FALSE = new IBooleanImpl(false);

    /**
     * Example: of(true) returns TRUE and of(false) returns FALSE. Values obtained here can be
     * compared by identity against those two constants.
     */
    static IBoolean of(boolean value) {
        return value ? TRUE : FALSE;
    }

    /* Listener methods: no-ops, the value never changes */

    @Override
    @NotNull
    default IBoolean onWillChange(@NotNull Consumer<BooleanChangeEvent> listener) {
        // The registration is accepted without storing the listener. The same object is returned
        // so that chaining still works.
        return this;
    }

    @Override
    @NotNull
    default IBoolean offWillChange(@NotNull Consumer<BooleanChangeEvent> listener) {
        // Removal is also a no-op, so removing a listener that was never added does not fail.
        return this;
    }

    @Override
    @NotNull
    default IBoolean onChanged(@NotNull Consumer<BooleanChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IBoolean offChanged(@NotNull Consumer<BooleanChangeEvent> listener) {
        return this;
    }

    @Override
    @NotNull
    default IBoolean onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default IBoolean offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
