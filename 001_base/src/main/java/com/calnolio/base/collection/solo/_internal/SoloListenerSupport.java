/*
 * Supplies default listener registration, equality and change-manager wiring for solo collections.
 * Each on method records whether any listener existed, adds the new one and calls
 * firstListenerAdded only when there were none before. Each off method removes one and calls
 * lastListenerRemoved once none remain. hashCode0 and equals0 both depend solely on getOrNull, so
 * equal solos hash alike.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.RSolo;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedCollection;
import com.calnolio.base.scotty.underthehood.objectbase.SoloChangeManager;

import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

interface SoloListenerSupport<
        THIS extends RSolo,
        R_THIS extends RSolo,
        EVENT extends ChangeEvent<R_THIS, ?>,
        E>
        extends RSoloValueAccess<E>, ObjectbasedCollection<SoloChangeManager> {

    @SuppressWarnings("unchecked")
    @Override
    @NotNull
    default THIS onInvalid(@NotNull InvalidationListener listener) {
        // Read before injecting; the same hasListeners check guards all three listener kinds, so
        // the hook fires once for the first listener of any kind.
        boolean wasEmpty = !hasListeners();
        injectInvalidationListener(listener);
        if (wasEmpty) {
            firstListenerAdded();
        }
        // The unchecked cast assumes the implementing type is THIS.
        return (THIS) this;
    }

    @SuppressWarnings("unchecked")
    @Override
    @NotNull
    default THIS offInvalid(@NotNull InvalidationListener listener) {
        extractInvalidationListener(listener);
        // Runs whenever nothing remains after extraction, which also holds if the listener was
        // absent and the set was already empty.
        if (!hasListeners()) {
            lastListenerRemoved();
        }
        return (THIS) this;
    }

    @SuppressWarnings("unchecked")
    default THIS onWillChange(@NotNull Consumer<EVENT> listener) {
        boolean wasEmpty = !hasListeners();
        injectWillChangeListener(listener);
        if (wasEmpty) {
            firstListenerAdded();
        }
        return (THIS) this;
    }

    @SuppressWarnings("unchecked")
    default THIS offWillChange(@NotNull Consumer<EVENT> listener) {
        extractWillChangeListener(listener);
        if (!hasListeners()) {
            lastListenerRemoved();
        }
        return (THIS) this;
    }

    @SuppressWarnings("unchecked")
    default THIS onChanged(@NotNull Consumer<EVENT> listener) {
        boolean wasEmpty = !hasListeners();
        injectChangedListener(listener);
        if (wasEmpty) {
            firstListenerAdded();
        }
        return (THIS) this;
    }

    @SuppressWarnings("unchecked")
    default THIS offChanged(@NotNull Consumer<EVENT> listener) {
        extractChangedListener(listener);
        if (!hasListeners()) {
            lastListenerRemoved();
        }
        return (THIS) this;
    }

    @Override
    default int hashCode0() {
        // An empty solo hashes to 0, as Objects.hashCode does for null.
        return Objects.hashCode(getOrNull());
    }

    @Override
    default boolean equals0(@NotNull Object o) {
        return SoloEquality.equalsSolo(this, o);
    }

    @Override
    default SoloChangeManager o_changeManager(Objectbase objectbase) {
        // Solo collections take the solo-specific manager from the given objectbase.
        return objectbase.soloChangeManager();
    }

    /** Called when the first listener has been added. */
    default void firstListenerAdded() {}

    /** Called when the last listener has been removed. */
    default void lastListenerRemoved() {}

}
