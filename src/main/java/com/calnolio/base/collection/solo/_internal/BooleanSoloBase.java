/*
 * Holds a derived boolean that depends on one or more reactive collections. isTrue calls the base
 * class's validate() before it reads the cached field. refresh() fills that field from
 * computeValue(), and setValue() overwrites it directly. The listener methods only delegate to the
 * base class and narrow the return type to RBoolean, so calls can be chained. createChangeEvent
 * wraps the old and new values, with the current and the given revision, in a BooleanChangeEvent.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.BooleanChangeEvent;
import com.calnolio.base.collection.solo.RBoolean;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

abstract class BooleanSoloBase extends AbstractSolo<RBoolean, BooleanChangeEvent, Boolean>
    implements RBoolean
{
    /**
     * Cached result. Only refresh and setValue write it, and isTrue reads it only after
     * validate().
     */
    private boolean value;

    /**
     * Form for a single dependency; the varargs form below takes any number of dependencies.
     */
    BooleanSoloBase(RCollection /*non-null*/ dep0) {
        super(dep0);
    }

    BooleanSoloBase(RCollection /*non-null*/ ... deps) {
        super(deps);
    }

    @Override
    public final boolean isTrue() {
        validate();
        return value;
    }

    @Override
    public final @NotNull RBoolean onWillChange(@NotNull final Consumer<BooleanChangeEvent> consumer) {
        return super.onWillChange(consumer);
    }

    @Override
    public final @NotNull RBoolean offWillChange(@NotNull final Consumer<BooleanChangeEvent> consumer) {
        return super.offWillChange(consumer);
    }

    @Override
    public final @NotNull RBoolean onChanged(@NotNull final Consumer<BooleanChangeEvent> consumer) {
        return super.onChanged(consumer);
    }

    @Override
    public final @NotNull RBoolean offChanged(@NotNull final Consumer<BooleanChangeEvent> consumer) {
        return super.offChanged(consumer);
    }

    @Override
    public final @NotNull RBoolean onInvalid(@NotNull final InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull RBoolean offInvalid(@NotNull final InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    /**
     * Boxes isTrue(), so the result is never null and goes through the same validation.
     */
    @Override
    public final @NotNull Boolean getOrNull() {
        return this.isTrue();
    }


    // ... package internal --------------------------------------------------------------------------------------------------


    @Override
    final void refresh() {
        this.value = this.computeValue();
    }

    @Override
    final void setValue(Boolean newValue) {
        // Auto-unboxing means a null newValue throws NullPointerException here.
        this.value = newValue;
    }

    @Override
    final ChangeEvent<?, ?> createChangeEvent(Boolean oldValue, Boolean newValue, int rev) {
        // revision() supplies the solo's current revision, and rev is the new revision handed in
        // by the caller.
        return BooleanChangeEvent.of(this, revision(), rev, oldValue, newValue);
    }
}
