package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection._internal.InternalCollectionSugar;
import com.calnolio.base.collection.solo.RSolo;
import com.calnolio.base.collection.sugar._internal.ObjectEquality;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for read-only solos derived from other collections. The value is computed lazily: while nobody listens
 * it is computed on every read; while listened to it is cached and recomputed when a dependency invalidates it.
 *
 * @param <R_THIS> read-only variant of this solo
 * @param <EVENT>  change-event type
 * @param <E>      enclosed elements' type
 */
abstract class AbstractSolo<R_THIS extends RSolo, EVENT extends ChangeEvent<R_THIS, ?>, E> implements SoloCore<R_THIS, R_THIS, EVENT, E>, InvalidationListener {

    @NotNull
    private final RCollection @NotNull [] dependencies;
    private int revision;
    @NotNull
    private Object @Nullable [] listeners;
    /**
     * Whether the stored value is up to date; only kept {@code true} while listened to.
     */
    private boolean valid;

    AbstractSolo(RCollection dependency) {
        this.dependencies = new RCollection[]{dependency};
    }

    AbstractSolo(RCollection... dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Stores the result of {@link #computeValue()} as value of this solo.
     */
    abstract void refresh();

    abstract void setValue(E newValue);

    abstract ChangeEvent<?, ?> createChangeEvent(E oldValue, E newValue, int newRevision);

    /**
     * Computes the value from the dependencies.
     */
    abstract E compute();

    final E computeValue() {
        return compute();
    }

    /**
     * Makes the stored value up to date.
     */
    final void validate() {
        if (!valid) {
            refresh();
            valid = hasListeners();
        }
    }

    /**
     * Starts listening to the dependencies.
     */
    void attach() {
        for (final RCollection dependency : dependencies) {
            dependency.onInvalid(this);
        }
    }

    /**
     * Stops listening to the dependencies.
     */
    void detach() {
        for (final RCollection dependency : dependencies) {
            dependency.offInvalid(this);
        }
    }

    @Override
    public void handleInvalidated() {
        if (!valid) {
            return;  // listeners were told already, the value is computed on the next read
        }
        if (hasChangeListeners()) {
            final E oldValue = getOrNull();
            refresh();
            final E newValue = getOrNull();
            if (ObjectEquality.mightDifferEventually(oldValue, newValue)) {
                final ChangeEvent<?, ?> event = createChangeEvent(oldValue, newValue, InternalCollectionSugar.calcNextPublicRevision(revision()));
                setValue(oldValue);
                fireWillChange(event);
                setValue(newValue);
                fireChanged(event);
            }
        } else {
            valid = false;
            fireInvalidated(InternalCollectionSugar.calcNextPublicRevision(revision()));
        }
    }

    @Override
    public R_THIS onWillChange(@NotNull final Consumer<EVENT> consumer) {
        final R_THIS result = SoloCore.super.onWillChange(consumer);
        validate();  // change events need the old value
        return result;
    }

    @Override
    public R_THIS onChanged(@NotNull final Consumer<EVENT> consumer) {
        final R_THIS result = SoloCore.super.onChanged(consumer);
        validate();  // change events need the old value
        return result;
    }

    @Override
    public final void firstListenerAdded() {
        attach();
        validate();
    }

    @Override
    public final void lastListenerRemoved() {
        detach();
        valid = false;
    }

    @Override
    public final int _revision() {
        return revision;
    }

    @Override
    public final void _setRevision(final int nextRevision) {
        revision = InternalCollectionSugar.toPrivateRevision(revision, nextRevision);
    }

    @Override
    @NotNull
    public final Object @Nullable [] _listeners() {
        return listeners;
    }

    @Override
    public final void _setListeners(final Object[] listeners) {
        this.listeners = listeners;
    }

    @Override
    public final boolean _isObjectbased() {
        return false;
    }

    @Override
    public final void o_initTransientContent() {
    }

    @Override
    public final boolean equals(final Object o) {
        return o == this || o != null && equals0(o);
    }

    @Override
    public final int hashCode() {
        return hashCode0();
    }

    @Override
    public final String toString() {
        return String.valueOf(getOrNull());
    }
}
