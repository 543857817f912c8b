/*
 * Base for derived boolean observables computed from one or more RCollection dependencies, keeping
 * the result in an unboxed field. The inherited AbstractBinding drives the hooks overridden here:
 * updateValue stores the result of getValue, setValue stores a value handed in, and
 * createChangeEvent wraps an old/new pair into a BooleanChangeEvent. isTrue calls ensureUpToDate
 * before reading the field, and the listener methods only narrow their return type to RBoolean.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.BooleanChangeEvent;
import com.calnolio.base.collection.solo.RBoolean;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses provide getValue, the computation whose result updateValue copies into the field.
 */
abstract class BooleanBinding2 extends AbstractBinding<RBoolean, BooleanChangeEvent, Boolean> implements RBoolean {

    /** Stores the observable's value. */
    private boolean value;

    BooleanBinding2(RCollection dependency) {
        super(dependency);
    }

    BooleanBinding2(RCollection... dependencies) {
        super(dependencies);
    }

    @Override
    public final boolean isTrue() {
        // ensureUpToDate runs before every read, so any refresh it does shows in the returned
        // field.
        this.ensureUpToDate();
        return this.value;
    }

    /**
     * Each listener method here and below delegates unchanged to AbstractBinding and exists so
     * chained calls keep the RBoolean type; final stops subclasses from altering registration.
     */
    @Override
    public final @NotNull
    RBoolean onWillChange(@NotNull Consumer<BooleanChangeEvent> listener) {
        return super.onWillChange(listener);
    }

    @Override
    public final @NotNull
    RBoolean offWillChange(@NotNull Consumer<BooleanChangeEvent> listener) {
        return super.offWillChange(listener);
    }

    @Override
    public final @NotNull
    RBoolean onChanged(@NotNull Consumer<BooleanChangeEvent> listener) {
        return super.onChanged(listener);
    }

    @Override
    public final @NotNull
    RBoolean offChanged(@NotNull Consumer<BooleanChangeEvent> listener) {
        return super.offChanged(listener);
    }

    @Override
    public final @NotNull
    RBoolean onInvalid(@NotNull InvalidationListener listener) {
        return super.onInvalid(listener);
    }

    @Override
    public final @NotNull
    RBoolean offInvalid(@NotNull InvalidationListener listener) {
        return super.offInvalid(listener);
    }

    @Override
    final void updateValue() {
        // getValue returns a Boolean that is unboxed here, so a null result throws
        // NullPointerException.
        this.value = getValue();
    }

    @Override
    final void setValue(Boolean newValue) {
        // Unboxing means a null newValue throws NullPointerException instead of clearing the
        // field.
        this.value = newValue;
    }

    @Override
    final ChangeEvent<?, ?> createChangeEvent(Boolean oldValue, Boolean newValue, int newRevision) {
        // The old revision is read from revision() when the event is built, the new one is passed
        // in, so with revision() at 4 and newRevision 5 the event spans 4 to 5.
        return BooleanChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
    }

    @Override
    public final @NotNull
    Boolean getOrNull() {
        // The primitive is boxed, so despite the name this never returns null; it goes through
        // isTrue and therefore through ensureUpToDate.
        return isTrue();
    }
}
