package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class InternalSetSugar {
	private InternalSetSugar() {}

	public static final ValueReader.Creator<HashSet<Object>> SET_CREATOR;
	public static final ValueReader.SequenceInjector<HashSet<Object>, ?> SET_INJECTOR;
	public static final ValueReader.Trimmer<HashSet<Object>> SET_TRIMMER;
	static {
		SET_CREATOR = (capacity) -> capacity == -1 ? new HashSet<>() : new HashSet<>(capacity);
		SET_INJECTOR = (set, capacity, elem) -> { set.add(elem); return set; };
		SET_TRIMMER  = (set, size) -> set;
	}

	public static DuplicateElementException newDuplicateElementException(@NotNull Object elem) {
		return new DuplicateElementException("element '" + elem + "' already present");
	}

	static NoSuchElementException notPresentException(@NotNull Object elem) {
		return new NoSuchElementException("element " + elem + " not present");
	}

	/**
	 * Implementation for JDK-equivalent {@link RSet#equals(Object)}, callable by all of the
	 * package API set types.
	 *
	 * @param $THIS set implementation
	 * @param that the object to test for equality
	 * @return true if the sets are equal
	 */
	public static boolean equals(RSet<?> $THIS, Object that) {
		if (that == $THIS) return true;

		if (that instanceof Set<?> theirs_) {
			return theirs_.size() == $THIS.size() && $THIS.containsAll(ObjectIterable.of(theirs_));
		} else if (that instanceof RSet<?> theirs) {
			return theirs.size() == $THIS.size() && $THIS.containsAll(theirs);

		} else return false;
	}

	/**
	 * Implementation for JDK-equivalent {@link RSet#hashCode()}, callable by all of the
	 * package API set types.
	 *
	 * @param $THIS set implementation
	 * @return hash code for set
	 */
	public static int hashCode(RSet<?> $THIS) {
		int sum = 0;

		for (final Object e : $THIS) sum += e.hashCode();

		return sum;
	}
}
