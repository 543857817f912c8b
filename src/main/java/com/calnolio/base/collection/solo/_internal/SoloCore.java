/*
 * Shared default behaviour for Solo holders of any value kind: listener registration, equality,
 * hashing and the change-manager lookup. Each on* method runs firstListenerAdded only when it adds
 * to a holder with no listeners, and each off* method runs lastListenerRemoved whenever none
 * remain afterward. All of them consult the same hasListeners(), so the hooks follow the combined
 * listener set.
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

interface SoloCore<THIS extends RSolo, R_THIS extends RSolo, EVENT extends ChangeEvent<R_THIS,?>, E> extends RSoloValueAccess<E>, ObjectbasedCollection<SoloChangeManager> {  // Internal interface common only to the various Solos.  Independent of Object/Optional/etc.

	@Override default THIS onInvalid(@NotNull final InvalidationListener listener) {
		// This is captured before inserting, because afterwards hasListeners would be true and the
		// first-listener hook would never run.
		final boolean wasEmpty = !hasListeners();
		injectInvalidationListener(listener);
		if (wasEmpty) firstListenerAdded();  // keep the order right
		return ((THIS)this);
	}
	@Override default THIS offInvalid(@NotNull final InvalidationListener listener) {
		extractInvalidationListener(listener);
		// This is checked after extraction, so removing an unregistered listener from a holder
		// that is already empty can still call lastListenerRemoved.
		if (!hasListeners()) lastListenerRemoved();  // keep the order right
		return ((THIS)this);
	}

	default THIS onWillChange(@NotNull final Consumer<EVENT> consumer) {
		final boolean wasEmpty = !hasListeners();
		injectWillChangeListener(consumer);
		if (wasEmpty) firstListenerAdded();  // keep the order right
		return ((THIS)this);
	}
	default THIS offWillChange(@NotNull final Consumer<EVENT> consumer) {
		extractWillChangeListener(consumer);
		if (!hasListeners()) lastListenerRemoved();  // keep the order right
		return ((THIS)this);
	}

	default THIS onChanged(@NotNull final Consumer<EVENT> consumer) {
		final boolean wasEmpty = !hasListeners();
		injectChangedListener(consumer);
		if (wasEmpty) firstListenerAdded();  // keep the order right
		return ((THIS)this);
	}
	default THIS offChanged(@NotNull final Consumer<EVENT> consumer) {
		extractChangedListener(consumer);
		if (!hasListeners()) lastListenerRemoved();  // keep the order right
		return ((THIS)this);
	}


	@Override default int hashCode0() {
		// Hashes the unwrapped value to match equals0, which compares getOrNull values, so a null
		// value hashes to 0.
		return Objects.hashCode(this.getOrNull());
	}
	@Override default boolean equals0(@NotNull final Object o) {
		return SoloEquality.sameValue(this, o);
	}


	/**
	 * These hooks let implementations start and stop work when listening begins or ends; both do
	 * nothing by default.
	 */
	default void firstListenerAdded() { }
	default void lastListenerRemoved() { }


	@Override default SoloChangeManager o_changeManager(final Objectbase objectbase) {
		return objectbase.soloChangeManager();
	}
}
