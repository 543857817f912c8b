/*
 * A writable int value with change listeners: `of` wraps a starting value in a new WIntImpl, and
 * `set` stores a new value. Each listener registration method returns this same WInt, so calls can
 * be chained. Listeners receive IntChangeEvent objects, and `syncWith` returns a SoloSync that
 * links this value to another WInt.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo._internal.WIntImpl;
import com.calnolio.base.collection.solo._internal.WSoloMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface WInt extends BInt, WSolo, WSoloMethods<WInt,RInt> {

	/**
	 * Each call creates a new WIntImpl holding the given value; no instance is shared or cached.
	 */
	public static WInt of(final int val){
		return new WIntImpl(val);
	}

	BeamInfo<WInt> BEAM_INFO = BeamInfo.ofExported(WInt.class, 779, 0x2b);

	@NotNull
	WInt set(int val);

	@NotNull
	default WInt set(@NotNull final IntUnaryOperator mapper){
		// The mapper gets the value read by get() at call time, and its result goes through
		// set(int), so the update takes the same path as a direct set. For example, with a current
		// value of 4 and mapper v -> v * 2, set(8) is called.
		return set(mapper.applyAsInt(get()));
	}

	/**
	 * Applies the given change event to this value.
	 *
	 * @param changeEvent the change to apply
	 */

	@NotNull
	WInt apply(@NotNull final IntChangeEvent changeEvent);

	@Override
	@NotNull
	WInt onWillChange(@NotNull final Consumer<IntChangeEvent> changeListener);

	@Override
	@NotNull
	WInt offWillChange(@NotNull final Consumer<IntChangeEvent> changeListener);

	@Override
	@NotNull
	WInt onChanged(@NotNull final Consumer<IntChangeEvent> changeListener);

	@Override
	@NotNull
	WInt offChanged(@NotNull final Consumer<IntChangeEvent> changeListener);

	@Override
	@NotNull
	WInt onInvalid(@NotNull InvalidationListener invalidationListener);

	@Override
	@NotNull
	WInt offInvalid(@NotNull InvalidationListener invalidationListener);


	/**
	 * Synchronizes this value with the given one.
	 *
	 * @param binding          The Int to synchronize with.
	 */
	@NotNull
	SoloSync syncWith(final WInt binding);
}
