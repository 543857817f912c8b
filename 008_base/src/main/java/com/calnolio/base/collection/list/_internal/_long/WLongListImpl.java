/*
 * Keeps a growable list of primitive longs in an array plus a live element count. Size, reads,
 * iteration and the changes each go through o_get or o_run, which pick either the local underscore
 * methods or the change manager that o_changeManager takes from an Objectbase. Most changes
 * compute their target revision first and set it once the change has run. Sort, clear and the
 * predicate methods record the revision first and check it afterwards. Beaming stores exactly the
 * live elements as one long array.
 */
package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.WLongList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.LongListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedLongList;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.function.LongConsumer;
import java.util.function.LongPredicate;

import org.jetbrains.annotations.NotNull;

public final class WLongListImpl extends BeamableCollection<LongListChangeManager> implements WLongList, ObjectbasedLongList<WLongList> {
	public static final BeamInfo<WLongListImpl> BEAM_INFO = BeamInfo.ofInternal(WLongListImpl.class, WLongList.BEAM_INFO, 779, 4715);

	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}

	/**
	 * Only the first count slots are elements; slots past count are spare capacity or leftovers
	 * from a clear.
	 */
	public long[] array;

	private int count;

	/**
	 * Uses the given array as it is and counts every slot as an element.
	 */
	public WLongListImpl(long[] array) {
		this.array = array;
		this.count = array.length;
	}

	/**
	 * Count is set to capacity, so the list starts with that many zero elements, e.g. capacity 3
	 * gives an array of length 10 and size 3.
	 */
	public WLongListImpl(int capacity) {
		this(new long[Numerics.maxOf(10, capacity)], capacity);
	}

	private WLongListImpl(long[] array, int count) {
		// Guards the rule that the live elements fit inside the array.
		assert count <= array.length;
		this.array = array;
		this.count = count;
	}

	// BEAMING

	@NoSuperJava
	public WLongListImpl(BeamableObjectReader input) throws IOException {
		super(input);
		this.array = input.position("value").readLongArray();
		// The array read here is exactly full, so there is no spare capacity after reading.
		this.count = array.length;
	}

	@NoSuperJava
	static void write(WLongListImpl beamable, ValueWriter output) throws IOException {
		BeamableCollection.$write(beamable, output);
		// toArray trims spare slots, so only the live elements are written.
		long[] array = beamable.toArray();
		output.writeLongArray(array, array.length);
	}

	@Override
	public void o_initTransientContent() {}

	// SIZE

	@Override
	public int size() {
		// The first lambda answers from local state; the second asks the change manager within a
		// transaction.
		return o_getAsInt(this::_size, (m, tx) -> m.size(this, tx));
	}

	// READ

	@Override
	public long get(int index) {
		// The index is checked against the current size before either path reads it.
		Checks.checkIndex(index, this.size());
		return o_getAsLong(() -> _get(index), (manager, txn) -> manager.get(this, index, txn));
	}

	@Override
	public long[] toArray() {
		return o_get(this::_toArray, (m, tx) -> m.toArray(this, tx));
	}

	@NotNull
	@Override
	public LongIterator iterator() {
		return o_get(this::_iterator, (m, tx) -> m.iterator(this, tx));
	}

	// INJECT

	@Override
	public @NotNull WLongList inject(long value) {
		// The revision is taken before the change and applied only after o_run returns, so a
		// change that throws leaves the revision unchanged.
		int target = calcNextRevision();
		o_run(() -> _inject(value), (m, tx) -> m.inject(this, value, tx));
		o_setRevision(target);
		return this;
	}

	@Override
	public @NotNull WLongList inject(long[] array, int offset, int length) {
		int target = calcNextRevision();
		o_run(() -> _inject(array, offset, length), (m, tx) -> m.inject(this, array, offset, length, tx));
		o_setRevision(target);
		return this;
	}

	// REPLACE

	@Override
	public @NotNull WLongList replaceAt(int index, long value) {
		int target = calcNextRevision();
		o_run(() -> _replaceAt(index, value), (m, tx) -> m.replaceAt(this, index, value, tx));
		o_setRevision(target);
		return this;
	}

	@Override
	public @NotNull WLongList replaceAt(int dstIndex, long[] src, int srcOffset, int length) {
		int target = calcNextRevision();
		o_run(() -> _replaceAt(dstIndex, src, srcOffset, length), (m, tx) -> m.replaceAt(this, dstIndex, src, srcOffset, length, tx));
		o_setRevision(target);
		return this;
	}

	// SORT

	@Override
	public WLongList sort() {
		// Lists of zero or one element are already sorted, so they keep their revision.
		if (this.size() > 1) {
			int expRevision = revision();
			try {
				o_run(this::_sort, (m, tx) -> m.sort(this, tx));
			} finally {
				// Runs even when sorting throws, so a concurrent change is still reported.
				checkForConcurrentModification(expRevision);
			}
			o_setRevision(calcNextRevision());
		}
		return this;
	}

	// REMOVE

	@Override
	public WLongList clear() {
		// An empty list is returned untouched.
		if (this.size() > 0) {
			int expRevision = revision();
			try {
				o_run(this::_clear, (m, tx) -> m.clear(this, tx));
			} finally {
				checkForConcurrentModification(expRevision);
			}
		}
		return this;
	}

	@Override
	public WLongList trim() {
		int target = calcNextRevision();
		o_run(this::_trim, (m, tx) -> m.trim(this, tx));
		o_setRevision(target);
		return this;
	}

	// TRANSFORMATION

	@Override
	public void forEach(@NotNull LongConsumer consumer) {
		int expRevision = revision();
		try {
			// The check in finally catches changes the consumer makes to this list while it is
			// iterated.
			WLongList.super.forEach(consumer);
		} finally {
			checkForConcurrentModification(expRevision);
		}
	}

	@Override
	public boolean anyMatch(@NotNull LongPredicate predicate) {
		int expRevision = revision();
		try {
			return WLongList.super.anyMatch(predicate);
		} finally {
			checkForConcurrentModification(expRevision);
		}
	}

	@Override
	public boolean noneMatch(@NotNull LongPredicate predicate) {
		int expRevision = revision();
		try {
			return WLongList.super.noneMatch(predicate);
		} finally {
			checkForConcurrentModification(expRevision);
		}
	}

	@Override
	public boolean allMatch(@NotNull LongPredicate predicate) {
		int expRevision = revision();
		try {
			return WLongList.super.allMatch(predicate);
		} finally {
			checkForConcurrentModification(expRevision);
		}
	}

	// ZOMBIE CHANGES

	@Override
	public int _size() {
		return count;
	}

	@Override
	public long _get(int index) {
		Checks.checkIndex(index, count);
		return array[index];
	}

	@Override
	public long @NotNull [] _toArray() {
		return Arrays.copyOf(array, count);
	}

	@Override
	public void _inject(long value) {
		// count grows before capacity does; e.g. with count 10 and length 10, index is 10 and
		// ensureCapacity(11) grows the array before the write.
		int index = count++;
		ensureCapacity(index + 1)[index] = value;
	}

	@Override
	public void _inject(long[] src, int offset, int length) {
		// The range is checked before count or array change, so a bad range leaves the list
		// intact.
		Checks.checkRange(offset, length, src.length);
		int oldCount = count;
		System.arraycopy(src, offset, ensureCapacity(oldCount + length), oldCount, length);
		count += length;
	}

	@Override
	public void _replaceAt(int index, long value) {
		Checks.checkIndex(index, count);
		array[index] = value;
	}

	@Override
	public void _replaceAt(int dstIndex, long[] src, int srcOffset, int length) {
		Checks.checkRange(srcOffset, length, src.length);
		// The target range must lie within the current elements, so this never grows the list.
		Checks.checkRange(dstIndex, length, count);
		System.arraycopy(src, srcOffset, this.array, dstIndex, length);
	}

	@Override
	public @NotNull LongIterator _iterator() {
		return new ElementIterator();
	}

	private final class ElementIterator implements LongIterator {

		private int index = 0;

		/**
		 * Captured once when the iterator is made, so any later change makes the next hasNext
		 * fail.
		 */
		private final int expectedRevision = _revision();

		@Override
		public boolean hasNext() {
			_checkForConcurrentModification(this.expectedRevision);
			return this.index != count;
		}

		@Override
		public long next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// _get checks the index against count again before reading.
			return _get(this.index++);
		}
	}

	@Override
	public void _sort() {
		// Sorts only the live slots, leaving spare capacity out of the order.
		Arrays.sort(this.array, 0, count);
	}

	@Override
	public void _clear() {
		// Keeps the array and its capacity; old values stay in the slots until they are
		// overwritten.
		count = 0;
	}

	@Override
	public void _trim() {
		// Shrinks capacity to the element count, e.g. count 3 in a length-10 array gives a
		// length-3 array.
		if (count < array.length) {
			array = Arrays.copyOf(array, count);
		}
	}

	// BASE IMPL

	@Override
	public void _reset(ObjectbasedLongList<WLongList> other) {
		WLongListImpl otherImpl = (WLongListImpl) other;
		// Copies only the other list's live elements, so the two lists share no array afterwards.
		this.array = Arrays.copyOf(otherImpl.array, otherImpl.count);
		this.count = otherImpl.count;
	}

	@Override
	public ObjectbasedLongList<WLongList> _clone(boolean conserveContent) {
		if (conserveContent) {
			// Copies the whole array, spare capacity included, and keeps the revision, so the
			// clone matches this list's state.
			WLongListImpl result = new WLongListImpl(this.array.clone(), this.count);
			result._setRevision(this._revision());
			return result;
		} else {
			// new WLongListImpl(0) gives an empty list with a capacity of 10.
			return new WLongListImpl(0);
		}
	}

	// CHANGE MANAGER

	@Override
	public LongListChangeManager o_changeManager(Objectbase objectbase) {
		return objectbase.longListChangeManager();
	}

	private long[] ensureCapacity(int minCapacity) {
		// If minCapacity fits, the array is returned as it is; otherwise the array is replaced by
		// a larger copy, and callers must write into the returned array.
		if (minCapacity <= array.length) {
			return array;
		} else {
			return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, minCapacity));
		}
	}

	// SUGAR

	@Override
	public String toString() {
		return IterableSugar.toString(this);
	}

	@Override
	public int hashCode0() {
		return InternalListSugar.hashCode(this);
	}

	@Override
	public boolean equals0(@NotNull Object obj) {
		return InternalListSugar.equals(this, obj);
	}
}
