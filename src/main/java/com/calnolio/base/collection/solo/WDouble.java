/*
 * A writable double holder with the same shape as the other writable solo types: a factory, direct
 * and mapped set, apply for change events, syncWith returning a SoloSync, and listener methods
 * narrowed to return WDouble for chaining.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WDoubleImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WDouble extends BDouble, WSolo, WSoloMethods<WDouble, RDouble> {


    static WDouble of(double value) {
        return new WDoubleImpl(value);
    }

    @NotNull WDouble set(double value);

    /**
     * Reads get() then sets the mapped value: with 2.5 stored, mapper x -> x * 2 stores 5.0.
     */
    default @NotNull WDouble set(@NotNull DoubleUnaryOperator mapper) {
        return set(mapper.applyAsDouble(get()));
    }


    @NotNull WDouble apply(@NotNull DoubleChangeEvent event);

    @NotNull SoloSync syncWith(WDouble container);

    @Override
    @NotNull WDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull WDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull WDouble onChanged(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull WDouble offChanged(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull WDouble onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull WDouble offInvalid(@NotNull InvalidationListener listener);

    /**
     * Built with BeamInfo.ofExported like the sibling writable types, with its own second number.
     */
    BeamInfo<WDouble> BEAM_INFO = BeamInfo.ofExported(WDouble.class, 779, 47);
}
