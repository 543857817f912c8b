/*
 * Base for derived int observables whose computed result lives in a primitive field.
 * AbstractBinding calls updateValue to copy getValue into the field, setValue to store a supplied
 * value, and createChangeEvent to wrap an old/new pair in an IntChangeEvent. get calls
 * ensureUpToDate before reading, and the listener methods narrow their return type to RInt.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.IntChangeEvent;
import com.calnolio.base.collection.solo.RInt;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses define getValue, the computation that updateValue stores.
 */
abstract class IntBinding2 extends AbstractBinding<RInt, IntChangeEvent, Integer> implements RInt {

    /** Stores the observable's value. */
    private int value;

    IntBinding2(RCollection dependency) {
        super(dependency);
    }

    IntBinding2(RCollection... dependencies) {
        super(dependencies);
    }

    @Override
    public final int get() {
        // ensureUpToDate precedes the read so the field reflects whatever refresh it performs.
        this.ensureUpToDate();
        return this.value;
    }

    /**
     * This and the following listener methods forward to AbstractBinding and narrow the return
     * type to RInt.
     */
    @Override
    public final @NotNull
    RInt onWillChange(@NotNull Consumer<IntChangeEvent> listener) {
        return super.onWillChange(listener);
    }

    @Override
    public final @NotNull
    RInt offWillChange(@NotNull Consumer<IntChangeEvent> listener) {
        return super.offWillChange(listener);
    }

    @Override
    public final @NotNull
    RInt onChanged(@NotNull Consumer<IntChangeEvent> listener) {
        return super.onChanged(listener);
    }

    @Override
    public final @NotNull
    RInt offChanged(@NotNull Consumer<IntChangeEvent> listener) {
        return super.offChanged(listener);
    }

    @Override
    public final @NotNull
    RInt onInvalid(@NotNull InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull
    RInt offInvalid(@NotNull InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    final void updateValue() {
        // Unboxes the Integer from getValue; a null result throws NullPointerException.
        this.value = getValue();
    }

    @Override
    final void setValue(Integer newValue) {
        // Unboxing: null newValue throws NullPointerException.
        this.value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(Integer oldValue, Integer newValue, int newRevision) {
        // Event spans revision() as the old revision up to newRevision.
        return IntChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
    }

    @Override
    public final @NotNull
    Integer getOrNull() {
        // Boxing the primitive means this never returns null.
        return get();
    }
}
