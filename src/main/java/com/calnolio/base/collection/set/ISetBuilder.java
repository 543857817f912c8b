/*
 * Collects elements into a private WSetImpl and hands them out once as an ISet. Every mutating
 * method and build() first call checkMutable, which fails through Checks.checkState once build()
 * has set the built flag. After building, contains, size and iterator still read the same set, but
 * mutators and a second build() are rejected. Mutators return this so calls can be chained.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.set._internal.WSetImpl;
import com.calnolio.base.collection.set._internal.WSetMethods;
import com.calnolio.base.sugar.Checks;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class ISetBuilder<@NotNull E> implements WSetMethods<ISetBuilder<E>, E> {

	public static <E> ISetBuilder<E> of() {
		return new ISetBuilder<>();
	}
	
	@Override
	public boolean contains(@NotNull E element) {
		return set.contains(element);
	}

	
	@Override
	public boolean containsAll(ObjectIterable<? extends E> elements) {
		return set.containsAll(elements);
	}

	
	@Override
	public int size() {
		return set.size();
	}

	
	@Override
	public @NotNull ObjectIterator<E> iterator() {
		return set.iterator();
	}
	
	@Override
	public ISetBuilder<E> inject(@NotNull E element) {
		checkMutable();
		set.inject(element);
		return this;
	}

	
	@Override
	public ISetBuilder<E> injectAll(@NotNull ObjectIterable<? extends E> elements) {
		checkMutable();
		set.injectAll(elements);
		return this;
	}

	
	@Override
	public ISetBuilder<E> replace(@NotNull E oldElement, @NotNull E newElement) {
		checkMutable();
		set.replace(oldElement, newElement);
		return this;
	}
	
	@Override
	public ISetBuilder<E> reset(@NotNull ObjectIterable<E> newElements) {
		checkMutable();
		set.reset(newElements);
		return this;
	}
	
	@Override
	public ISetBuilder<E> extract(@NotNull E element) {
		checkMutable();
		set.extract(element);
		return this;
	}

	
	@Override
	public ISetBuilder<E> extractAll(@NotNull ObjectIterable<? extends E> elements) {
		checkMutable();
		set.extractAll(elements);
		return this;
	}

	
	
	@Override
	public boolean presentReturningWasAbsent(@NotNull E element) {
		checkMutable();
		return set.presentReturningWasAbsent(element);
	}
	
	@Override
	public ISetBuilder<E> presentAll(@NotNull ObjectIterable<? extends E> elements) {
		checkMutable();
		set.presentAll(elements);
		return this;
	}

	
	@Override
	public boolean absentReturningWasPresent(@NotNull E element) {
		checkMutable();
		return set.absentReturningWasPresent(element);
	}
	
	@Override
	public ISetBuilder<E> absentAll(@NotNull ObjectIterable<? extends E> elements) {
		checkMutable();
		set.absentAll(elements);
		return this;
	}

	
	@Override
	public ISetBuilder<E> extractIf(@NotNull Predicate<? super E> condition) {
		checkMutable();
		set.extractIf(condition);
		return this;
	}

	@Override
	public ISetBuilder<E> clear() {
		checkMutable();
		set.clear();
		return this;
	}

	
	/**
	 * built is set before asISet is called, so nothing can change the set through this builder
	 * once the ISet has been handed out.
	 */
	public ISet<E> build() {
		checkMutable();
		built = true;
		return set.asISet();
	}

	
	/**
	 * Only RSet instances can compare equal, and the test is delegated to the wrapped WSetImpl, so
	 * a builder equals any RSet that WSetImpl.equals accepts.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		else
			return other instanceof RSet && set.equals(other);
	}
	
	@Override
	public int hashCode() {
		// Delegates to the wrapped set so that hashCode agrees with the delegated equals.
		return set.hashCode();
	}
	
	
	private void checkMutable() {
		Checks.checkState(!built);
	}
	
	/**
	 * Owned by this builder and reachable from outside only through iterator() and the ISet
	 * returned by build().
	 */
	private final WSetImpl<E> set = new WSetImpl<>();
	
	/**
	 * False until build() runs; checkMutable tests it before every change.
	 */
	private boolean built;
}
