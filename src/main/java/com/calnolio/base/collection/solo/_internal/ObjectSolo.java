/*
 * Caches one non-null value of type E for a reactive single-value node on AbstractSolo, fed by one
 * or more source collections. get() runs validate() and then returns the field. The field is
 * filled by refresh() from computeValue() or set directly by setValue(). The on/off listener
 * methods delegate to the superclass only to return RObject<E> for chaining. createChangeEvent
 * packs the old and new values, with the current and new revisions, into an ObjectChangeEvent.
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

abstract class ObjectSolo<@NotNull E> extends AbstractSolo<@NotNull RObject<E>, @NotNull ObjectChangeEvent<E>, @NotNull E> implements RObject<E> {

	/**
	 * Declared nullable because it is null until first written, even though get() expects a value
	 * to be present once validate() has run.
	 */
	private @Nullable E value;

	ObjectSolo(final RCollection collection) {
		super(collection);
	}

	ObjectSolo(final RCollection... collections) {
		super(collections);
	}

	@Override public final @NotNull E get() {

		validate();
		// Checked only when assertions are enabled with -ea; it confirms that validate() has left
		// a value in the field.
		assert value != null;
		return value;
	}



	@Override public final @NotNull RObject<E> onWillChange(@NotNull final  Consumer<@NotNull ObjectChangeEvent<E>> consumer) {
		return super.onWillChange(consumer);
	}
	@Override public final @NotNull RObject<E> offWillChange(@NotNull final Consumer<@NotNull ObjectChangeEvent<E>> consumer) {
		return super.offWillChange(consumer);
	}

	@Override public final @NotNull RObject<E> onChanged(@NotNull final Consumer<@NotNull ObjectChangeEvent<E>> consumer) {
		return super.onChanged(consumer);
	}
	@Override public final @NotNull RObject<E> offChanged(@NotNull final Consumer<@NotNull ObjectChangeEvent<E>> consumer) {
		return super.offChanged(consumer);
	}

	@Override public final @NotNull RObject<E> onInvalid(@NotNull final InvalidationListener listener) {
		return super.onInvalid(listener);
	}
	@Override public final @NotNull RObject<E> offInvalid(@NotNull final InvalidationListener listener) {
		return super.offInvalid(listener);
	}


	/**
	 * Delegates to get(), so it also validates and is declared never to return null.
	 */
	@Override public final @NotNull E getOrNull() {
		return get();
	}


	@Override final void refresh() {
		value = computeValue();
	}

	@Override final void setValue(@NotNull final E newValue) {
		value = newValue;
	}



	@Override ChangeEvent<?,?> createChangeEvent(final E oldValue, final E newValue, final int newRevision) {
		// The old revision comes from revision() at call time and is paired with the caller's
		// newRevision.
		return ObjectChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
	}
}
