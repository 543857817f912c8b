/*
 * Holds a derived int that depends on reactive collections. get() validates through the base class
 * before returning the cached field. The base class drives refresh(), which stores computeValue(),
 * and setValue(), which stores a given value. Listener registration delegates upward and only
 * narrows the return type to RInt. createChangeEvent builds IntChangeEvents with the current and
 * the new revision.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.IntChangeEvent;
import com.calnolio.base.collection.solo.RInt;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

abstract class IntSoloBase extends AbstractSolo<RInt, IntChangeEvent, Integer>
    implements RInt
{
    /**
     * Cached int. Only refresh and setValue assign it.
     */
    private int value;

    /**
     * Single-dependency constructor; use the varargs one for several dependencies.
     */
    IntSoloBase(RCollection /*non-null*/ dep0) {
        super(dep0);
    }

    IntSoloBase(RCollection /*non-null*/ ... deps) {
        super(deps);
    }

    @Override
    public final int get() {
        validate();
        return value;
    }

    @Override
    public final @NotNull RInt onWillChange(@NotNull final Consumer<IntChangeEvent> consumer) {
        return super.onWillChange(consumer);
    }

    @Override
    public final @NotNull RInt offWillChange(@NotNull final Consumer<IntChangeEvent> consumer) {
        return super.offWillChange(consumer);
    }

    @Override
    public final @NotNull RInt onChanged(@NotNull final Consumer<IntChangeEvent> consumer) {
        return super.onChanged(consumer);
    }

    @Override
    public final @NotNull RInt offChanged(@NotNull final Consumer<IntChangeEvent> consumer) {
        return super.offChanged(consumer);
    }

    @Override
    public final @NotNull RInt onInvalid(@NotNull final InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull RInt offInvalid(@NotNull final InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    public final @NotNull Integer getOrNull() {
        // Boxes get(); the result is never null.
        return this.get();
    }


    // ... package internal --------------------------------------------------------------------------------------------------


    @Override
    final void refresh() {
        this.value = this.computeValue();
    }

    @Override
    final void setValue(Integer newValue) {
        // Integer is unboxed on assignment; null throws NullPointerException.
        this.value = newValue;
    }

    @Override
    ChangeEvent<?, ?> createChangeEvent(Integer oldValue, Integer newValue, int rev) {
        // Same argument order as the other solo bases: this, current revision, new revision, old
        // value, new value.
        return IntChangeEvent.of(this, revision(), rev, oldValue, newValue);
    }
}
