/*
 * A writable int holder: a factory creating a new WIntImpl, direct and mapped set, apply for
 * change events, syncWith returning a SoloSync, and listener methods narrowed to return WInt so
 * chains keep the writable type.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WIntImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WInt extends BInt, WSolo, WSoloMethods<WInt, RInt> {

    BeamInfo<WInt> BEAM_INFO = BeamInfo.ofExported(WInt.class, 779, 43);

    static WInt of(int value) {
        return new WIntImpl(value);
    }

    @NotNull WInt set(int value);

    /**
     * Reads get() then sets the result; mapper arithmetic follows int rules, so x -> x + 1 on
     * Integer.MAX_VALUE stores Integer.MIN_VALUE.
     */
    default @NotNull WInt set(@NotNull IntUnaryOperator mapper) {
        return set(mapper.applyAsInt(get()));
    }

    /**
     * Takes a whole change event instead of a bare value.
     */
    @NotNull WInt apply(@NotNull IntChangeEvent event);

    @NotNull SoloSync syncWith(WInt container);

    @Override
    @NotNull WInt onWillChange(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull WInt offWillChange(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull WInt onChanged(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull WInt offChanged(@NotNull Consumer<IntChangeEvent> listener);

    @Override
    @NotNull WInt onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull WInt offInvalid(@NotNull InvalidationListener listener);

}
