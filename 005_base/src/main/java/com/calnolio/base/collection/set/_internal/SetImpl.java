/*
 * Backs a set collection with a java.util.Set and delegates size, membership, iteration and
 * mutation to it. The strict operations (_inject, injectAll, _extract, extractAll) throw when an
 * element is already present or is missing. The lenient _present/_absent family reports whether
 * anything changed and does not throw for duplicates or missing elements. For serialization, the
 * reading constructor and the static write both handle the inherited collection state first and
 * then the elements as a sequence. No field-by-id storage is kept, so the object base field
 * accessors reject calls.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedSet;
import com.calnolio.base.scotty.underthehood.objectbase.SetChangeManager;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

abstract class SetImpl<THIS extends RSet<E>, E> extends InternalIterableCollection<E, SetChangeManager> implements ObjectbasedSet<THIS, E> {
	
	public static final BeamInfo<SetImpl> BEAM_INFO;
	
	static {
		BEAM_INFO = BeamInfo.ofAbstract(SetImpl.class, 779, 4771);
	}
	
	//<editor-fold desc="setup">
	
	private final Set<E> set;
	
	SetImpl(Set<E> set) {
		// The given set is stored as is, so changes made through that reference show up in this
		// collection.
		this.set = set;
	}
	
	@NoSuperJava
	SetImpl(BeamableObjectReader reader, GenericReader[] vs) throws IOException {
		super(reader);
		
		// This runs after the inherited state is read. The creator, injector and trimmer from
		// InternalSetSugar build the backing set, and vs[0] is the generic reader for the element
		// type.
		this.set = reader.position("value").<E>readSequence(
			InternalSetSugar.SET_CREATOR,
			InternalSetSugar.SET_INJECTOR,
			InternalSetSugar.SET_TRIMMER,
			vs[0]
		);
	}
	
	@NoSuperJava
	static <E> void write(SetImpl<?, E> setImpl, ValueWriter writer, GenericWriter[] vs) throws IOException {
		// This writes in the same order the reading constructor reads: inherited state, then the
		// size, then every element. Changing one side without the other breaks round trips.
		InternalIterableCollection.$write(setImpl, writer);
		writer.writeSequence(
			setImpl.size(),
			setImpl.iterator(),
			vs[0]
		);
	}
	
	//</editor-fold>
	
	//<editor-fold desc="fishy methods">
	
	@Override
	public final int _size() {
		return set.size();
	}
	
	@Override
	public final boolean _contains(E element) {
		return set.contains(element);
	}
	
	@Override
	public final ObjectIterator<E> _iterator() {
		// The expected count is the size when the iterator is created. provideNext ignores the
		// index and advances the delegate, so the two stay in step only while the set is
		// unchanged.
		return new _AbstractIterator(set.size()) {
			private final Iterator<E> delegate = set.iterator();
			
			@Override
			protected E provideNext(int i) {
				return delegate.next();
			}
		};
	}
	
	//</editor-fold>
	
	//<editor-fold desc="injects">
	
	@Override
	public final void _inject(E element) {
		// add returns false only when an equal element is already there, and then it leaves the
		// set untouched. A duplicate therefore throws without changing the set.
		boolean b = set.add(element);
		try {
			if(!b)
				throw InternalSetSugar.newDuplicateElementException(element);
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	/**
	 * Elements are added one at a time. If a duplicate appears partway through, the elements added
	 * before it stay in the set when the exception propagates.
	 */
	final void injectAll(ObjectIterable<? extends E> elements) {
		var i = elements.iterator();
		while (i.hasNext()) {
			var e = i.next();
			boolean b = set.add(e);
			try {
				if(!b)
					throw InternalSetSugar.newDuplicateElementException(e);
			} catch(IllegalStateException ex) { throw unwrap(ex); }
		}
	}
	
	//</editor-fold>
	
	//<editor-fold desc="extracts">
	
	@Override
	public final void _extract(E element) {
		// remove returns false when the element is absent, and then the exception built by
		// InternalSetSugar.a is thrown.
		boolean b = set.remove(element);
		try {
			if(!b)
				throw InternalSetSugar.a(element);
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	//</editor-fold>
	
	//<editor-fold desc="uninteresting methods">
	
	@Override
	public final void _clear() {
		set.clear();
	}
	
	@Override
	public final boolean _present(E element) {
		// Returns true when the element was newly added and false for a duplicate.
		return set.add(element);
	}
	
	@Override
	public final boolean _absent(@NotNull E element) {
		// Returns true only if the element was present and has been removed.
		return set.remove(element);
	}
	
	//</editor-fold>
	
	//<editor-fold desc="objectbase methods">
	
	@Override
	public final void o_initTransientContent() {
		ObjectbaseTrojan.initTransientSetContentForObjectbase(this);
	}
	
	@Override
	public final Object _getFieldValue(int id) {
		throw new IllegalStateException("not meant to be called");
	}
	
	@Override
	public final void _setFieldValue(int id, Object value) {
		throw new IllegalStateException("not meant to be called");
	}
	
	@Override
	public final int _fieldCount() {
		// The contents live entirely in the backing set, which is why the two field accessors
		// above throw.
		return 0;
	}
	
	//</editor-fold>
	
	//<editor-fold desc="helpers">
	
	final Set<E> backingSet() {
		return set;
	}
	
	/**
	 * If an element is missing partway through, the elements removed before it stay removed.
	 */
	final void extractAll(ObjectIterable<? extends E> elements) {
		var i = elements.iterator();
		while (i.hasNext()) {
			var e = i.next();
			boolean b = set.remove(e);
			try {
				if (!b)
					throw InternalSetSugar.a(e);
			} catch(IllegalStateException ex) { throw unwrap(ex); }
		}
	}
	
	@Override
	public final boolean _presentAll(ObjectIterable<? extends E> elements) {
		// With the set {a}, the input [a, b] returns true, while [a] or an empty iterable returns
		// false.
		boolean changed = false;
		var i = elements.iterator();
		while(i.hasNext()) {
			var e = i.next();
			if (set.add(e))
				changed = true;
		}
		return changed;
	}
	
	@Override
	public final void _absentAll(ObjectIterable<? extends E> elements) {
		var i = elements.iterator();
		while(i.hasNext()) {
			var e = i.next();
			// Elements that are not in the set are skipped without any report.
			set.remove(e);
		}
	}
	
	//</editor-fold>
	
	//<editor-fold desc="private helpers">
	
	final void checkAbsent(@NotNull E element) {
		try {
			// This check only reads the set and never changes it.
			if (contains(element))
				throw InternalSetSugar.newDuplicateElementException(element);
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	final void checkPresent(@NotNull E element) {
		try {
			if (!contains(element))
				throw new NoSuchElementException("element " + element + " was not in set");
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	private static IllegalStateException unwrap(IllegalStateException ex) {
		return ex;
	}
	
	//</editor-fold>
}
