/*
 * Factory methods for ISet that choose a representation by input. No elements gives the shared
 * EmptyISet, one element gives a SingletonISet, and otherwise a WSetImpl is filled and converted
 * with asISet.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.set._internal.EmptyISet;
import com.calnolio.base.collection.set._internal.SingletonISet;
import com.calnolio.base.collection.set._internal.WSetImpl;
import com.calnolio.base.scotty.BeamInfo;

import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({ "unchecked", "rawtypes" })
public interface ISet<E> extends RSet<E>, ICollection {
	public static final BeamInfo<ISet> BEAM_INFO = EmptyISet.BEAM_INFO_I_SET;
	
	
	// of()
	// ====================
	
	public static <E> ISet<E> of() {
		return EmptyISet.get();
	}
	
	
	// of(element)
	// ====================
	
	public static <E> ISet<E> of(@NotNull E element) {
		// With a single argument Java picks this overload over the varargs one, so of(x) builds a
		// SingletonISet instead of a hash set.
		return new SingletonISet<>(element);
	}
	
	
	// of(elements)
	// ====================
	
	@SafeVarargs
	public static <E> ISet<E> of(@NotNull E... elements) {
		return new WSetImpl<>(elements).asISet();
	}
	
	
	// ofAll(elements)
	// ====================
	
	public static <E> ISet<E> ofAll(ObjectIterable<? extends E> elements) {
		// An input that is already an ISet is returned as it is, without copying. Anything else is
		// first loaded into a new WSetImpl.
		return elements instanceof ISet ? (ISet<E>) elements : new WSetImpl<E>(elements).asISet();
	}
	
	
	// collector()
	// ====================
	
	public static <E> Collector<E, ?, ISet<E>> collector() {
		// The shared CollectorImpl.I_SET is raw-cast to the caller's element type, so every call
		// returns the same object.
		return (Collector) CollectorImpl.I_SET;
	}
	
}
