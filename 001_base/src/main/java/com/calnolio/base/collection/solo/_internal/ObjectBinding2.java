/*
 * Caches the value of a derived, non-null object binding whose recomputation and listener
 * bookkeeping come from AbstractBinding. Reads go through get, which calls ensureValid before
 * returning the cached field. updateValue refills the field from computeValue, and storeValue
 * writes a given value directly. The listener methods are final and only narrow the return type to
 * RObject.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.ObjectChangeEvent;
import com.calnolio.base.collection.solo.RObject;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ObjectBinding2<@NotNull E> extends
        AbstractBinding<RObject<E>, ObjectChangeEvent<E>, E> implements RObject<E> {

    /**
     * Marked nullable because it is unset before the first update; get asserts it is filled once
     * ensureValid has run.
     */
    @Nullable
    private E value;

    ObjectBinding2(RCollection collection) {
        super(collection);
    }

    ObjectBinding2(RCollection... collections) {
        super(collections);
    }

    @Override
    public final @NotNull E get() {
        ensureValid();
        assert value != null;
        return value;
    }

    @Override
    public final @NotNull RObject<E> onWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return super.onWillChange(listener);
    }

    @Override
    public final @NotNull RObject<E> offWillChange(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return super.offWillChange(listener);
    }

    @Override
    public final @NotNull RObject<E> onChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return super.onChanged(listener);
    }

    @Override
    public final @NotNull RObject<E> offChanged(@NotNull Consumer<ObjectChangeEvent<E>> listener) {
        return super.offChanged(listener);
    }

    @Override
    public final @NotNull RObject<E> onInvalid(@NotNull InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull RObject<E> offInvalid(@NotNull InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    public final @NotNull E getOrNull() {
        // Returns exactly what get returns, including its ensureValid step.
        return get();
    }

    @Override
    final void updateValue() {
        value = computeValue();
    }

    @Override
    final void storeValue(@NotNull E newValue) {
        value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(E oldValue, E newValue, int revision) {
        // Builds the event from the binding's current revision() and the revision passed in,
        // together with the old and new values.
        return ObjectChangeEvent.of(this, revision(), revision, oldValue, newValue);
    }

}
