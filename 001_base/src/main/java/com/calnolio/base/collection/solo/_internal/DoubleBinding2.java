/*
 * Base for derived double observables that keep their computed result in a primitive field.
 * AbstractBinding calls the overridden hooks: updateValue copies the result of getValue, setValue
 * stores a supplied value, and createChangeEvent builds a DoubleChangeEvent from an old/new pair.
 * get runs ensureUpToDate before reading, and the listener methods only narrow the return type to
 * RDouble.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.DoubleChangeEvent;
import com.calnolio.base.collection.solo.RDouble;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Concrete subclasses supply getValue, which updateValue calls to compute the stored double.
 */
abstract class DoubleBinding2 extends AbstractBinding<RDouble, DoubleChangeEvent, Double> implements RDouble {

    /** Stores the observable's value. */
    private double value;

    DoubleBinding2(RCollection dependency) {
        super(dependency);
    }

    DoubleBinding2(RCollection... dependencies) {
        super(dependencies);
    }

    @Override
    public final double get() {
        // Reading goes through ensureUpToDate first, so a refresh it triggers is visible in the
        // returned value.
        this.ensureUpToDate();
        return this.value;
    }

    /**
     * The listener methods here and below only forward to AbstractBinding, narrowing the return
     * type to RDouble for chaining.
     */
    @Override
    public final @NotNull
    RDouble onWillChange(@NotNull Consumer<DoubleChangeEvent> listener) {
        return super.onWillChange(listener);
    }

    @Override
    public final @NotNull
    RDouble offWillChange(@NotNull Consumer<DoubleChangeEvent> listener) {
        return super.offWillChange(listener);
    }

    @Override
    public final @NotNull
    RDouble onChanged(@NotNull Consumer<DoubleChangeEvent> listener) {
        return super.onChanged(listener);
    }

    @Override
    public final @NotNull
    RDouble offChanged(@NotNull Consumer<DoubleChangeEvent> listener) {
        return super.offChanged(listener);
    }

    @Override
    public final @NotNull
    RDouble onInvalid(@NotNull InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull
    RDouble offInvalid(@NotNull InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    final void updateValue() {
        // The Double from getValue is unboxed; null throws NullPointerException.
        this.value = getValue();
    }

    @Override
    final void setValue(Double newValue) {
        // A null Double throws NullPointerException on unboxing.
        this.value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(Double oldValue, Double newValue, int newRevision) {
        // revision() gives the event's old revision and newRevision its new one, e.g. 7 and 8.
        return DoubleChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
    }

    @Override
    public final @NotNull
    Double getOrNull() {
        // Boxes the result of get, so it is never null and always passes through ensureUpToDate.
        return get();
    }
}
