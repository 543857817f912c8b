/*
 * Implements a growable boolean list that keeps its elements in the first count slots of an array
 * which may have spare capacity, and can be written to and read back from a beam stream. Each
 * public operation gives the base-class o_ helpers two lambdas: one calls the underscore method
 * that works on array and count directly, and one calls the BooleanListChangeManager with this
 * list. Mutators reserve the next revision before running and store it only after the operation
 * returns. Reads that run caller code capture the revision and check it in a finally block.
 * ElementIterator checks the revision it saw at creation on every step.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.WBooleanList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.BooleanListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedBooleanList;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.function.BooleanConsumer;
import com.calnolio.base.sugar.function.BooleanPredicate;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class WBooleanListImpl
		extends BeamableCollection<BooleanListChangeManager>
		implements WBooleanList, ObjectbasedBooleanList<WBooleanList> {

	public static final BeamInfo<WBooleanListImpl> BEAM_INFO =
			BeamInfo.ofInternal(WBooleanListImpl.class, WBooleanList.BEAM_INFO, 779, 4699);

	/**
	 * Only slots below count hold elements; later slots are spare capacity or stale values left by
	 * clear.
	 */
	public boolean[] array;
	/**
	 * Kept no larger than array.length, which the private constructor asserts.
	 */
	private int count;

	/**
	 * Uses the given array as the backing store without copying, with every slot counted as an
	 * element.
	 */
	public WBooleanListImpl(boolean[] array) {
		this.array = array;
		this.count = array.length;
	}

	/**
	 * The backing array has at least 10 slots, so a capacity of 0 or 3 still allocates 10.
	 */
	public WBooleanListImpl(int initialCapacity) {
		this(new boolean[Numerics.maxOf(10, initialCapacity)], initialCapacity);
	}

	private WBooleanListImpl(boolean[] array, int count) {
		assert count <= array.length;
		this.array = array;
		this.count = count;
	}

	/**
	 * The list gets exactly the stored array, with count equal to its length and no spare
	 * capacity.
	 */
	@NoSuperJava
	public WBooleanListImpl(BeamableObjectReader reader) throws IOException {
		super(reader);
		array = reader.position("value").readBooleanArray();
		count = array.length;
	}

	/**
	 * toArray copies only the first count slots, so spare capacity is never written.
	 */
	@NoSuperJava
	static void write(WBooleanListImpl self, ValueWriter valueWriter) throws IOException {
		BeamableCollection.$write(self, valueWriter);
		boolean[] array = self.toArray();
		valueWriter.writeBooleanArray(array, array.length);
	}

	/**
	 * Array and count are the whole state, so there is nothing to rebuild.
	 */
	@Override public void o_initTransientContent() {
	}

	@Override public int size() {
		return o_getAsInt(this::_size, (b, t) -> b.size(this, t));
	}

	@Override public boolean get(int index) {
		// The index is checked against size() before dispatch, so a bad index fails on either
		// path.
		Checks.checkIndex(index, size());
		return o_getAsBoolean(() -> _get(index), (b, t) -> b.get(this, index, t));
	}

	@Override public boolean[] toArray() {
		return o_get(this::_toArray, (b, t) -> b.toArray(this, t));
	}

	@Override @NotNull
	public BooleanIterator iterator() {
		return o_get(this::_iterator, (b, t) -> b.iterator(this, t));
	}

	@Override @NotNull
	public WBooleanList inject(boolean value) {
		// If the operation throws, o_setRevision is skipped and the reserved revision is not
		// stored.
		int cachedRevision = calcNextRevision();
		o_run(() -> _inject(value),
				(b, t) -> b.inject(this, value, t));
		o_setRevision(cachedRevision);
		return this;
	}

	@Override @NotNull
	public WBooleanList inject(boolean[] source, int start, int count) {
		int cachedRevision = calcNextRevision();
		o_run(() -> _inject(source, start, count),
				(b, t) -> b.inject(this, source, start, count, t));
		o_setRevision(cachedRevision);
		return this;
	}

	@Override @NotNull
	public WBooleanList replaceAt(int index, boolean value) {
		int cachedRevision = calcNextRevision();
		o_run(() -> _replaceAt(index, value),
				(b, t) -> b.replaceAt(this, index, value, t));
		o_setRevision(cachedRevision);
		return this;
	}

	@Override @NotNull
	public WBooleanList replaceAt(int index, boolean[] source, int start, int count) {
		int cachedRevision = calcNextRevision();
		o_run(() -> _replaceAt(index, source, start, count),
				(b, t) -> b.replaceAt(this, index, source, start, count, t));
		o_setRevision(cachedRevision);
		return this;
	}

	@Override public WBooleanList clear() {
		// Clearing an empty list does nothing and leaves the revision alone.
		if (size() > 0) {
			// Unlike the other mutators, this records the current revision and checks it
			// afterwards, even if clearing throws.
			int cachedRevision = revision();
			try {
				o_run(this::_clear, (b, t) -> b.clear(this, t));
			} finally {
				checkForConcurrentModification(cachedRevision);
			}
		}
		return this;
	}

	@Override public WBooleanList trim() {
		int cachedRevision = calcNextRevision();
		o_run(this::_trim, (b, t) -> b.trim(this, t));
		o_setRevision(cachedRevision);
		return this;
	}

	@Override public void forEach(@NotNull BooleanConsumer action) {
		// The interface default calls the action once per element, and the finally block checks
		// the revision even if the action throws.
		int cachedRevision = revision();
		try {
			WBooleanList.super.forEach(action);
		} finally {
			checkForConcurrentModification(cachedRevision);
		}
	}

	@Override public boolean anyMatch(@NotNull BooleanPredicate predicate) {
		int cachedRevision = revision();
		try {
			return WBooleanList.super.anyMatch(predicate);
		} finally {
			checkForConcurrentModification(cachedRevision);
		}
	}

	@Override public boolean noneMatch(@NotNull BooleanPredicate predicate) {
		int cachedRevision = revision();
		try {
			return WBooleanList.super.noneMatch(predicate);
		} finally {
			checkForConcurrentModification(cachedRevision);
		}
	}

	@Override public boolean allMatch(@NotNull BooleanPredicate predicate) {
		int cachedRevision = revision();
		try {
			return WBooleanList.super.allMatch(predicate);
		} finally {
			checkForConcurrentModification(cachedRevision);
		}
	}


	@Override public int _size() {
		return count;
	}

	@Override public boolean _get(int index) {
		// Checking against count rather than array.length keeps spare and stale slots unreadable.
		Checks.checkIndex(index, count);
		return array[index];
	}

	@Override public boolean @NotNull [] _toArray() {
		return Arrays.copyOf(array, count);
	}

	@Override public void _inject(boolean value) {
		// Example: with count 10 and array length 10, index is 10 and ensureCapacity(11) grows the
		// array before slot 10 is written.
		int index = count++;
		ensureCapacity(index + 1)[index] = value;
	}

	@Override public void _inject(boolean[] source, int start, int count) {
		// The parameter count shadows the field, so the field is written as this.count; the range
		// is checked before anything changes.
		Checks.checkRange(start, count, source.length);
		int dstIndex = this.count;
		System.arraycopy(source, start, ensureCapacity(dstIndex + count), dstIndex, count);
		this.count += count;
	}

	@Override public void _replaceAt(int index, boolean value) {
		Checks.checkIndex(index, count);
		array[index] = value;
	}

	@Override public void _replaceAt(int index, boolean[] source, int start, int count) {
		// Both the source slice and the target slice must be in range, so this never grows the
		// list.
		Checks.checkRange(start, count, source.length);
		Checks.checkRange(index, count, this.count);
		System.arraycopy(source, start, array, index, count);
	}

	@Override @NotNull
	public BooleanIterator _iterator() {
		return new ElementIterator();
	}

	@Override public void _clear() {
		// Only count is reset; the array keeps its length and old values, which _get can no longer
		// reach.
		count = 0;
	}

	@Override public void _trim() {
		// After this, array.length equals count, so the next inject has to grow the array.
		if (count < array.length) {
			array = Arrays.copyOf(array, count);
		}
	}


	@Override public void _reset(ObjectbasedBooleanList source) {
		// The source must be a WBooleanListImpl or the cast throws; only its used part is copied.
		var other = (WBooleanListImpl) source;
		array = Arrays.copyOf(other.array, other.count);
		count = other.count;
	}

	@Override public ObjectbasedBooleanList<WBooleanList> _clone(boolean mutable) {
		if (mutable) {
			// A mutable clone copies the full backing array, spare capacity included, and takes
			// over this list's revision.
			var clone = new WBooleanListImpl(array.clone(), count);
			clone._setRevision(_revision());
			return clone;
		} else {
			return new WBooleanListImpl(0);
		}
	}

	@Override public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	@Override public BooleanListChangeManager o_changeManager(Objectbase objectbase) {
		return objectbase.booleanListChangeManager();
	}

	@Override public String toString() {
		return IterableSugar.toString(this);
	}

	@Override public int hashCode0() {
		return InternalListSugar.hashCode(this);
	}

	@Override public boolean equals0(@NotNull Object obj) {
		return InternalListSugar.equals(this, obj);
	}

	private boolean[] ensureCapacity(int minCapacity) {
		// The possibly replaced array is returned so callers can index or copy into it in one
		// expression.
		if (minCapacity <= array.length) {
			return array;
		}
		return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, minCapacity));
	}


	/**
	 * Yields elements in index order and compares position with the live count on each step.
	 */
	private final class ElementIterator
			implements BooleanIterator {

		private int position;
		/**
		 * Captured when the iterator is created, so changes made afterwards fail on the next
		 * hasNext or next.
		 */
		private final int expectedRevision = _revision();

		ElementIterator() {
		}

		@Override public boolean hasNext() {
			_checkForConcurrentModification(expectedRevision);
			return position != count;
		}

		@Override public boolean next() {
			if (hasNext()) {
				return _get(position++);
			} else {
				throw new NoSuchElementException();
			}
		}
	}
}
