/*
 * Stores a set's elements in a java.util.Set and implements the underscore operations on it.
 * Strict operations (_inject, _extract, injectAll, extractAll) throw on a duplicate or missing
 * element. Lenient ones (_present, _absent, _presentAll, _absentAll) instead return whether
 * anything changed, or ignore such elements. The reading constructor rebuilds the set from the
 * reader's "value" sequence, and writeElements writes the same data, so both must agree on the
 * layout.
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

abstract class AbstractObjectbasedSet<THIS extends RSet<E>, E> extends InternalIterableCollection<E, SetChangeManager> implements ObjectbasedSet<THIS, E> {
	public static final BeamInfo<AbstractObjectbasedSet> BEAM_INFO = BeamInfo.ofAbstract(AbstractObjectbasedSet.class, 779, 4771);

	private final Set<E> elements;

	AbstractObjectbasedSet(Set<E> elements) {
		this.elements = elements;
	}

	@NoSuperJava
	AbstractObjectbasedSet(BeamableObjectReader reader, GenericReader[] erased) throws IOException {
		super(reader);
		// The creator makes a HashSet, presized when the count is known and default-sized when it
		// is -1. The injector adds each element read through erased[0].
		this.elements = reader.position("value").readSequence(InternalSetSugar.SET_CREATOR, InternalSetSugar.SET_INJECTOR, InternalSetSugar.SET_TRIMMER, erased[0]);
	}

	@NoSuperJava
	static <E> void writeElements(AbstractObjectbasedSet<?, E> $this, ValueWriter writer, GenericWriter[] erased) throws IOException {
		InternalIterableCollection.$write($this, writer);

		// The size is written first, then each element in the set's iteration order through
		// erased[0].
		writer.writeSequence($this.size(), $this.iterator(), erased[0]);
	}

	@Override
	public final int _size() {
		return this.elements.size();
	}

	@Override
	public final boolean _contains(E elem) {
		return this.elements.contains(elem);
	}

	@Override
	public final ObjectIterator<E> _iterator() {
		// The count passed in is the size when the iterator is created. provideNext ignores its
		// index and simply advances the backing set's iterator.
		return new _AbstractIterator(this.elements.size()) {
			private final Iterator<E> delegate = elements.iterator();

			@Override
			protected E provideNext(int i) {
				return delegate.next();
			}
		};
	}

	@Override
	public final void _inject(E elem) {
		boolean add = this.elements.add(elem);

		// Set.add returns false when the element is already present, and that case becomes a
		// DuplicateElementException.
		if (!add) throw InternalSetSugar.newDuplicateElementException(elem);
	}

	final void injectAll(ObjectIterable<? extends E> c) {
		for (final E e : c) {
			boolean add = this.elements.add(e);

			// The loop stops at the first duplicate, and elements added before it stay in the set.
			if (!add) throw InternalSetSugar.newDuplicateElementException(e);
		}
	}

	@Override
	public final void _extract(E elem) {
		boolean rem = this.elements.remove(elem);

		// Set.remove returns false when the element is absent, and that case becomes a
		// NoSuchElementException.
		if (!rem) throw InternalSetSugar.notPresentException(elem);
	}

	@Override
	public final void _clear() {
		this.elements.clear();
	}

	@Override
	public final boolean _present(E elem) {
		// Unlike _inject, a duplicate is not an error here; the result says whether the set grew.
		return this.elements.add(elem);
	}

	@Override
	public final boolean _absent(@NotNull E elem) {
		return this.elements.remove(elem);
	}

	@Override
	public final void o_initTransientContent() {
		ObjectbaseTrojan.initTransientSetContentForObjectbase(this);
	}

	@Override
	public final Object _getFieldValue(int index) {
		// There are no indexed fields, matching _fieldCount returning 0.
		throw new IllegalStateException("not meant to be called");
	}

	@Override
	public final void _setFieldValue(int index, Object value) {
		throw new IllegalStateException("not meant to be called");
	}

	@Override
	public final int _fieldCount() {
		return 0;
	}

	final Set<E> getElements() {
		return this.elements;
	}

	final void extractAll(ObjectIterable<? extends E> c) {
		for (final E e : c) {
			boolean rem = this.elements.remove(e);

			// Elements removed before a missing one stay removed.
			if (!rem) throw InternalSetSugar.notPresentException(e);
		}
	}

	@Override
	public final boolean _presentAll(ObjectIterable<? extends E> c) {
		boolean changed = false;

		for (final E e : c) {
			// Every element is still added after changed becomes true.
			if (this.elements.add(e)) changed = true;
		}

		return changed;
	}

	@Override
	public final void _absentAll(ObjectIterable<? extends E> c) {
		// Elements that are absent are skipped without error.
		for (final E e : c) this.elements.remove(e);
	}

	final void requireAbsent(@NotNull E elem) {
		if (this.contains(elem)) throw InternalSetSugar.newDuplicateElementException(elem);
	}

	final void requirePresent(@NotNull E elem) {
		if (!this.contains(elem)) throw new NoSuchElementException("element " + elem + " was not in set");
	}
}
