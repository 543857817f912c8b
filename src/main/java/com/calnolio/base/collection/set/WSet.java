/*
 * Mutable set interface that joins the WSetMethods operations to RSet's read side. Every factory
 * creates a new WSetImpl, and collector() returns one shared CollectorImpl instance. apply replays
 * a SetChangeEvent onto this set, mapping the event's element type through a converter. The
 * listener defaults repeat RSet's no-ops but narrow the return type to WSet, so chained calls keep
 * the mutable type.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.set._internal.WSetImpl;
import com.calnolio.base.collection.set._internal.WSetMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

public interface WSet<E>  
extends 
		WSetMethods<WSet<E>, E>, 
		WCollection, 
		RSet<E> {
	
	public static final BeamInfo<WSet> BEAM_INFO = BeamInfo.ofExported(
			WSet.class,
			779,
			6);
	
	
	// of()
	// --------------------
	
	public static <E> WSet<E> of() {
		// Unlike ISet.of(), there is no shared empty instance here: each call returns a distinct
		// new WSetImpl.
		return new WSetImpl<>();
	}
	
	
	// of(e1)
	// --------------------
	
	
	public static <E> WSet<E> of(@NotNull E e1) {
		return new WSetImpl<>(e1);
	}
	

	
	// of(e1, e2, moreItems...)
	// --------------------
	
	@SuppressWarnings("unchecked")
	@SafeVarargs
	public static <E> WSet<E> of(@NotNull E... items) {
		// Java uses this overload only for two or more arguments, since of() and of(e1) take the
		// zero- and one-element cases.
		return new WSetImpl<>(items);
	}

	
	// ofAll(collection)
	// --------------------
	
	public static <E> WSet<E> ofAll(@NotNull ObjectIterable<@NotNull ? extends E> collection) {
		// Always copies into a new WSetImpl, even when the input is already a WSet, so the result
		// never shares state with the caller's collection.
		return new WSetImpl<>(collection);
	}
	

	
	// collector()
	// --------------------

	public static <E> Collector<E, ?, WSet<E>> collector() {
		// Raw cast of the shared W_SET collector to the caller's element type.
		return (Collector) CollectorImpl.W_SET;
	}
	

	
	// apply()
	// --------------------
	
	public default WSet<E> apply(SetChangeEvent<E> event) {
		// The identity function leaves the event's elements unchanged before they are applied.
		return apply(event, Function.identity());
	}
	

	public <SOURCE> WSet<E> apply(@NotNull SetChangeEvent<SOURCE> event, @NotNull Function<SOURCE, E> converter);


	// listeners
	// --------------------

	
	@Override
	public default WSet<E> onSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
		// Still a no-op; overridden only to narrow the return type from RSet to WSet.
		return this;
	}

	
	@Override
	public default WSet<E> offSetWillChange(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}

	
	@Override
	public default WSet<E> onSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}


	@Override
	public default WSet<E> offSetChanged(@NotNull Consumer<SetChangeEvent<E>> listener) {
		return this;
	}
	
	
	@Override
	public default @NotNull WSet<E> onInvalid(@NotNull InvalidationListener listener) {
		return this;
	}

	
	@Override
	public default @NotNull WSet<E> offInvalid(@NotNull InvalidationListener listener) {
		return this;
	}

}
