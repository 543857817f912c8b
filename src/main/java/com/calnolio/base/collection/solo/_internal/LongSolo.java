/*
 * Caches one long value for a reactive single-value node built on AbstractSolo, fed by one or more
 * source collections handed to the superclass. Reads call validate() before returning the field.
 * The field is written either by refresh(), which stores computeValue(), or by setValue(). The
 * on/off listener methods only delegate to the superclass so they can return RLong for chaining.
 * createChangeEvent wraps old and new values into a LongChangeEvent.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.RCollection;
import com.calnolio.base.collection.solo.LongChangeEvent;
import com.calnolio.base.collection.solo.RLong;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

abstract class LongSolo extends AbstractSolo<@NotNull RLong, @NotNull LongChangeEvent, @NotNull Long> implements RLong {

	/**
	 * Primitive cache that holds 0 until refresh() or setValue() first writes it.
	 */
	private long value;

	LongSolo(final RCollection collection) {
		super(collection);
	}

	LongSolo(final RCollection... collections) {
		super(collections);
	}

	@Override public final long get() {

		validate();
		return value;
	}



	@Override public final @NotNull RLong onWillChange(@NotNull final Consumer<@NotNull LongChangeEvent> consumer) {

		return super.onWillChange(consumer);
	}
	@Override public final @NotNull RLong offWillChange(@NotNull final Consumer<@NotNull LongChangeEvent> consumer) {

		return super.offWillChange(consumer);
	}

	@Override public final @NotNull RLong onChanged(@NotNull final Consumer<@NotNull LongChangeEvent> consumer) {

		return super.onChanged(consumer);
	}
	@Override public final @NotNull RLong offChanged(@NotNull final Consumer<@NotNull LongChangeEvent> consumer) {

		return super.offChanged(consumer);
	}

	@Override public final @NotNull RLong onInvalid(@NotNull final InvalidationListener listener) {

		return super.onInvalid(listener);
	}
	@Override public final @NotNull RLong offInvalid(@NotNull final InvalidationListener listener) {

		return super.offInvalid(listener);
	}

	@Override public final @NotNull Long getOrNull() {

		// Boxes the result of get(), so this never returns null and still runs validate().
		return this.get();
	}


	@Override final void refresh() {

		value = computeValue();
	}

	/**
	 * The boxed argument is unboxed into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	@Override final void setValue(final Long newValue) {

		value = newValue;
	}



	@Override ChangeEvent<?,?> createChangeEvent(final Long oldValue, final Long newValue, final int newRevision) {

		// revision() is read at call time, so the event records the revision current at creation
		// as its old revision, paired with the caller's newRevision.
		return LongChangeEvent.of(this, revision(), newRevision, oldValue, newValue);
	}
}
