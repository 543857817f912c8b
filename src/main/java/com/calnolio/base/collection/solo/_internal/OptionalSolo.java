/*
 * Caches one value of type E that may be null, for a reactive single-value node on AbstractSolo
 * fed by one or more source collections. getOrNull() runs validate() and returns the field as it
 * is, null included. The field is written by refresh() from computeValue() or directly by
 * setValue(). The on/off listener methods delegate to the superclass only to return ROptional<E>
 * for chaining. createChangeEvent turns old and new values into an OptionalChangeEvent.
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

abstract class OptionalSolo<@Nullable E> extends AbstractSolo<@NotNull ROptional<E>, @NotNull OptionalChangeEvent<E>, @NotNull E> implements ROptional<E> {

	/**
	 * Null both before the first write and as a stored empty state, so a null here does not show
	 * whether a refresh has happened.
	 */
	private @Nullable E value;

	OptionalSolo(final RCollection collection) {
		super(collection);
	}

	OptionalSolo(final RCollection... collections) {
		super(collections);
	}

	/**
	 * The only read path defined here; unlike a non-null getter, it returns null when the stored
	 * state is empty.
	 */
	@Override public final @Nullable E getOrNull() {
		validate();
		return value;
	}


	@Override public final @NotNull ROptional<E> onWillChange(@NotNull final Consumer<@NotNull OptionalChangeEvent<E>> consumer) {
		return super.onWillChange(consumer);
	}
	@Override public final @NotNull ROptional<E> offWillChange(@NotNull final Consumer<@NotNull OptionalChangeEvent<E>> consumer) {
		return super.offWillChange(consumer);
	}

	@Override public final @NotNull ROptional<E> onChanged(@NotNull final Consumer<@NotNull OptionalChangeEvent<E>> consumer) {
		return super.onChanged(consumer);
	}
	@Override public final @NotNull ROptional<E> offChanged(@NotNull final Consumer<@NotNull OptionalChangeEvent<E>> consumer) {
		return super.offChanged(consumer);
	}

	@Override public final @NotNull ROptional<E> onInvalid(@NotNull final InvalidationListener listener) {
		return super.onInvalid(listener);
	}
	@Override public final @NotNull ROptional<E> offInvalid(@NotNull final InvalidationListener listener) {
		return super.offInvalid(listener);
	}


	@Override final void refresh() {
		value = computeValue();
	}

	/**
	 * Accepts null, which stores the empty state.
	 */
	@Override final void setValue(@Nullable final E newValue) {
		this.value = newValue;
	}



	@Override ChangeEvent<?,?> createChangeEvent(final E oldValue, final E newValue, final int newRevision) {
		// The old revision is taken from revision() at call time and paired with the caller's
		// newRevision.
		return OptionalChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
	}
}
