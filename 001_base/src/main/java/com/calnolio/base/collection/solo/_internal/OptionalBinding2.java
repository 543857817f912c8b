/*
 * Caches the value of a derived optional binding, which may be null, on top of AbstractBinding.
 * getOrNull runs ensureValid and then returns the field as it is. updateValue fills the field from
 * computeValue, and storeValue sets it from a given value. The listener registration overrides are
 * final and only narrow the returned type to ROptional.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.OptionalChangeEvent;
import com.calnolio.base.collection.solo.ROptional;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class OptionalBinding2<@Nullable E> extends
        AbstractBinding<ROptional<E>, OptionalChangeEvent<E>, E> implements ROptional<E> {

    /**
     * Null is a valid state here, meaning empty; unlike the object variant, nothing checks for
     * null on read.
     */
    @Nullable
    private E value;

    OptionalBinding2(RCollection collection) {
        super(collection);
    }

    OptionalBinding2(RCollection... collections) {
        super(collections);
    }

    @Override
    public final @Nullable E getOrNull() {
        ensureValid();
        return value;
    }

    @Override
    public final @NotNull ROptional<E> onWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return super.onWillChange(listener);
    }

    @Override
    public final @NotNull ROptional<E> offWillChange(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return super.offWillChange(listener);
    }

    @Override
    public final @NotNull ROptional<E> onChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return super.onChanged(listener);
    }

    @Override
    public final @NotNull ROptional<E> offChanged(@NotNull Consumer<OptionalChangeEvent<E>> listener) {
        return super.offChanged(listener);
    }

    @Override
    public final @NotNull ROptional<E> onInvalid(@NotNull InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull ROptional<E> offInvalid(@NotNull InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    final void updateValue() {
        value = computeValue();
    }

    /**
     * Accepts null, which stores an empty value.
     */
    @Override
    final void storeValue(@Nullable E newValue) {
        value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(E oldValue, E newValue, int revision) {
        // The event carries the current revision() plus the given revision, and either value in it
        // may be null.
        return OptionalChangeEvent.of(this, revision(), revision, oldValue, newValue);
    }

}
