/*
 * Holds a derived double computed from reactive collections it depends on. get() runs validate()
 * from the base class and then returns the cached primitive. refresh() recomputes that primitive
 * through computeValue(), and setValue() writes it directly. The on/off listener methods add
 * nothing but the RDouble return type for chaining. createChangeEvent produces DoubleChangeEvents
 * stamped with the current and the new revision.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.DoubleChangeEvent;
import com.calnolio.base.collection.solo.RDouble;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

abstract class DoubleSoloBase extends AbstractSolo<RDouble, DoubleChangeEvent, Double>
    implements RDouble
    {
    /**
     * Cached primitive. refresh and setValue are its only writers, and get() reads it after
     * validation.
     */
    private double value;

    /**
     * Overload for exactly one dependency; the varargs constructor covers the rest.
     */
    DoubleSoloBase(RCollection /*non-null*/ dep0) {
        super(dep0);
    }

    DoubleSoloBase(RCollection /*non-null*/ ... deps) {
        super(deps);
    }

    @Override
    public final double get() {
        validate();
        return value;
    }

    @Override
    public final @NotNull RDouble onWillChange(@NotNull final Consumer<DoubleChangeEvent> consumer) {
        return super.onWillChange(consumer);
    }

    @Override
    public final @NotNull RDouble offWillChange(@NotNull final Consumer<DoubleChangeEvent> consumer) {
        return super.offWillChange(consumer);
    }

    @Override
    public final @NotNull RDouble onChanged(@NotNull final Consumer<DoubleChangeEvent> consumer) {
        return super.onChanged(consumer);
    }

    @Override
    public final @NotNull RDouble offChanged(@NotNull final Consumer<DoubleChangeEvent> consumer) {
        return super.offChanged(consumer);
    }

    @Override
    public final @NotNull RDouble onInvalid(@NotNull final InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull RDouble offInvalid(@NotNull final InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    public final @NotNull Double getOrNull() {
        // Boxed form of get(); it can never return null.
        return this.get();
    }


    // ... package internal --------------------------------------------------------------------------------------------------


    @Override
    final void refresh() {
        this.value = this.computeValue();
    }

    @Override
    final void setValue(Double newValue) {
        // Unboxes the argument, so passing null throws NullPointerException.
        this.value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(Double oldValue, Double newValue, int rev) {
        // The event carries this solo, its current revision(), the new revision rev, and the two
        // values in old-then-new order.
        return DoubleChangeEvent.of(this, revision(), rev, oldValue, newValue);
    }
}
