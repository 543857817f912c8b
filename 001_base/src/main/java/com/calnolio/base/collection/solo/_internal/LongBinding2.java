/*
 * Base for derived long observables holding their computed result in a primitive field.
 * AbstractBinding calls updateValue to copy getValue into the field, setValue to store a supplied
 * value, and createChangeEvent to wrap an old/new pair in a LongChangeEvent. get calls
 * ensureUpToDate before reading, and the listener methods narrow the return type to RLong.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.LongChangeEvent;
import com.calnolio.base.collection.solo.RLong;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply getValue, which updateValue copies into the field.
 */
abstract class LongBinding2 extends AbstractBinding<RLong, LongChangeEvent, Long> implements RLong {

    /** Stores the observable's value. */
    private long value;

    LongBinding2(RCollection dependency) {
        super(dependency);
    }

    LongBinding2(RCollection... dependencies) {
        super(dependencies);
    }

    @Override
    public final long get() {
        // ensureUpToDate runs first so the returned field reflects any refresh it performs.
        this.ensureUpToDate();
        return this.value;
    }

    /**
     * Listener methods from here on forward to AbstractBinding, narrowing the return type to
     * RLong.
     */
    @Override
    public final @NotNull
    RLong onWillChange(@NotNull Consumer<LongChangeEvent> listener) {
        return super.onWillChange(listener);
    }

    @Override
    public final @NotNull
    RLong offWillChange(@NotNull Consumer<LongChangeEvent> listener) {
        return super.offWillChange(listener);
    }

    @Override
    public final @NotNull
    RLong onChanged(@NotNull Consumer<LongChangeEvent> listener) {
        return super.onChanged(listener);
    }

    @Override
    public final @NotNull
    RLong offChanged(@NotNull Consumer<LongChangeEvent> listener) {
        return super.offChanged(listener);
    }

    @Override
    public final @NotNull
    RLong onInvalid(@NotNull InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull
    RLong offInvalid(@NotNull InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    final void updateValue() {
        // The Long from getValue is unboxed; null throws NullPointerException.
        this.value = getValue();
    }

    @Override
    final void setValue(Long newValue) {
        // A null Long throws NullPointerException on unboxing.
        this.value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(Long oldValue, Long newValue, int newRevision) {
        // The event spans the current revision() up to newRevision.
        return LongChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
    }

    @Override
    public final @NotNull
    Long getOrNull() {
        // Boxing the primitive result makes this never return null.
        return get();
    }
}
