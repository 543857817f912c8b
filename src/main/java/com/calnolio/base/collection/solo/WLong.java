/*
 * A writable long holder laid out like WInt: a factory creating a new WLongImpl, direct and mapped
 * set, apply for change events, syncWith returning a SoloSync, and listener methods narrowed to
 * return WLong.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WLongImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.LongUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WLong extends BLong, WSolo, WSoloMethods<WLong, RLong> {

    BeamInfo<WLong> BEAM_INFO = BeamInfo.ofExported(WLong.class, 779, 45);

    static WLong of(long value) {
        return new WLongImpl(value);
    }

    @NotNull WLong set(long value);

    /**
     * Reads get() then sets the mapped value; long arithmetic wraps, so x -> x + 1 on
     * Long.MAX_VALUE stores Long.MIN_VALUE.
     */
    default @NotNull  WLong set(@NotNull LongUnaryOperator mapper) {
        return set(mapper.applyAsLong(get()));
    }

    @NotNull WLong apply(@NotNull LongChangeEvent event);

    /**
     * Returns a SoloSync whose destroy() is the only handle the interface offers on the pairing.
     */
    @NotNull SoloSync syncWith(WLong container);

    @Override
    @NotNull WLong onWillChange(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull WLong offWillChange(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull WLong onChanged(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull WLong offChanged(@NotNull Consumer<LongChangeEvent> listener);

    @Override
    @NotNull WLong onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull WLong offInvalid(@NotNull InvalidationListener listener);
}
