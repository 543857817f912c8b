/*
 * Read-only set interface that adds solo views of size, emptiness and membership plus a set of
 * listener registrations. Every listener method here is a no-op default that returns this, so only
 * implementations that override them deliver change or invalidation notices. Each AsSolo method
 * hands a supplier, together with this set, to the solo factory, so the query is not run when the
 * solo is created.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.set._internal.RSetMethods;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface RSet<@NotNull E> extends BCollection, RSetMethods<E> {
	
	public static final BeamInfo<RSet> BEAM_INFO = BeamInfo.ofInterface(RSet.class);
	
	
	// sizeAs Solo
	// --------------------
	
	public default RInt sizeAsSolo() {
		return RInt.of(this::size, this);
	}
	
	
	public default RBoolean isEmptyAsSolo() {
		return RBoolean.of(this::isEmpty, this);
	}
	
	
	public default RBoolean isPresentAsSolo() {
		return RBoolean.of(this::isPresent, this);
	}

	
	public default RBoolean containsAsSolo(@NotNull E e) {
		return RBoolean.of(() -> contains(e), this);
	}
	
	
	/**
	 * The element is read from o inside the supplier, so membership is checked against o's value
	 * at evaluation time. o is passed as a source alongside this set.
	 */
	public default RBoolean containsAsSolo(@NotNull RObject<E> o) {
		return RBoolean.of(() -> contains(o.get()), this, o);
	}
	

	
	// equals(other)
	// --------------------
	
	@Override
	boolean equals(Object other);

	
	
	// onChange(listener)
	// --------------------
	
	/**
	 * Registers a listener for changes that are about to happen to this set.
	 * 
	 * <p>The default implementation ignores the listener.</p>
	 */
	public default RSet<E> onSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}


	public default RSet<E> offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}
	
	@Override
	public default @NotNull RSet<E> onInvalid(@NotNull InvalidationListener listener) {
		return this;
	}

	
	@Override
	public default @NotNull RSet<E> offInvalid(@NotNull InvalidationListener listener) {
		return this;
	}

	
	/**
	 * Another no-op default; returning this keeps calls chainable even though nothing is
	 * registered.
	 */
	public default RSet<E> onSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}


	public default RSet<E> offSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}

}
