package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WDoubleImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * An observable and settable double value.
 * See {@link RDouble} for more details.
 * <p>
 * Its changes are represented by {@link DoubleChangeEvent}s.
 *
 * @see RDouble
 */
public interface WDouble extends BDouble, WSolo, WSoloMethods<WDouble, RDouble> {

    public static final BeamInfo<WDouble> BEAM_INFO = BeamInfo.ofExported(WDouble.class, 779, 47);

    /**
     * Creates and returns a new WDouble initialized to the given value.
     */
    static WDouble of(double doubleValue) {
        return new WDoubleImpl(doubleValue);
    }

    @NotNull
    WDouble set(double doubleValue);

    @NotNull
    default WDouble set(@NotNull DoubleUnaryOperator fn) {
        return set(fn.applyAsDouble(get()));
    }

    @NotNull
    WDouble apply(@NotNull DoubleChangeEvent event);

    /**
     * @param right to sync with.
     */
    @NotNull
    SoloSync syncWith(WDouble right);

    // reimport

    @Override
    @NotNull
    WDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    WDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    WDouble onChanged(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    WDouble offChanged(@NotNull Consumer<DoubleChangeEvent> listener);

    @Override
    @NotNull
    WDouble onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull
    WDouble offInvalid(@NotNull InvalidationListener listener);

}
