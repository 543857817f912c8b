/*
 * A writable boolean holder. Its static factories create a new WBooleanImpl on each call, set
 * replaces the value, apply takes a change event, and syncWith pairs it with another WBoolean and
 * returns a SoloSync. Listener methods are redeclared to return WBoolean so chained calls keep the
 * writable type.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WBooleanImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.sugar.function.BooleanUnaryOperator;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("UnusedReturnValue")
public interface WBoolean extends BBoolean, WSolo, WSoloMethods<WBoolean, RBoolean> {

    /**
     * Every writable solo interface here declares its own BEAM_INFO; they share the first number
     * and differ in the second.
     */
    BeamInfo<WBoolean> BEAM_INFO = BeamInfo.ofExported(WBoolean.class, 779, 41);

    static WBoolean ofTrue() {
        return new WBooleanImpl(true);
    }

    static WBoolean ofFalse() {
        return new WBooleanImpl(false);
    }

    static WBoolean of(boolean value) {
        return new WBooleanImpl(value);
    }

    WBoolean set(boolean value);

    /**
     * Reads isTrue() and then writes the mapped result, so a negating mapper turns true into
     * false.
     */
    default @NotNull WBoolean set(@NotNull BooleanUnaryOperator mapper) {
        return set(mapper.applyAsBoolean(isTrue()));
    }

    @NotNull WBoolean apply(@NotNull BooleanChangeEvent event);

    @NotNull SoloSync syncWith(WBoolean container);

    @Override
    @NotNull WBoolean onWillChange(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull WBoolean offWillChange(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull WBoolean onChanged(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull WBoolean offChanged(@NotNull Consumer<BooleanChangeEvent> listener);

    @Override
    @NotNull WBoolean onInvalid(@NotNull InvalidationListener listener);

    @Override
    @NotNull WBoolean offInvalid(@NotNull InvalidationListener listener);
}
