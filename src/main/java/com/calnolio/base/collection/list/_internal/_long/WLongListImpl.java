/*
 * Holds a growable list of longs in a backing array whose first count slots are the elements, and
 * makes it storable as a beamable collection. Each public read or write hands o_get or o_run two
 * alternatives: an underscore method that works directly on array and count, and a lambda that
 * forwards to the LongListChangeManager with a transaction. Writes compute the next revision
 * before the change and store it afterwards. Traversals capture the revision first and compare it
 * when done. writeContent and the reader constructor share a persisted form that is a plain array
 * of exactly the live elements.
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

@SuppressWarnings({"RedundantSuppression", "AssertWithSideEffects"})
public final class WLongListImpl extends BeamableCollection<LongListChangeManager> implements WLongList, ObjectbasedLongList<WLongList> {

	// Registered under group 779, id 4715 by the agent in this package, and tied to the WLongList
	// beam info.
	public static final BeamInfo<WLongListImpl> BEAM_INFO = BeamInfo.ofInternal(WLongListImpl.class, WLongList.BEAM_INFO, 779, 4715);

	@NoSuperJava
	static void writeContent(WLongListImpl l, ValueWriter writer) throws IOException {
		// The base collection data goes first. toArray then yields exactly size() elements, so
		// spare capacity is never written and the reading constructor can take count from the
		// array length.
		BeamableCollection.$write(l, writer);
		long[] array = l.toArray();
		writer.writeLongArray(array, array.length);
	}


	// Backing store in which slots from count up to array.length are spare capacity with no
	// meaning. ensureCapacity and _trim replace this reference, so code must not keep an older
	// array.
	public long[] array;
	// Number of live elements, kept at most array.length.
	private int count;

	public WLongListImpl(long[] array) {
		// The given array is adopted without copying, so writes through either reference are seen
		// by the other, and the list starts full with no spare room.
		this.array = array;
		this.count = array.length;
	}

	public WLongListImpl(int count) {
		// Creates a list that already holds count zeros, with a capacity of at least 10. Count 3
		// gives array length 10 and size 3; count 25 gives length 25.
		this(new long[Numerics.maxOf(10, count)], count);
	}

	private WLongListImpl(long[] array, int count) {
		assert count <= array.length;
		this.array = array;
		this.count = count;
	}

	@NoSuperJava
	public WLongListImpl(BeamableObjectReader reader) throws IOException {
		super(reader);
		this.array = reader.position("value").readLongArray();
		// The loaded array has no spare capacity, so the first inject has to grow it.
		this.count = array.length;
	}

	@Override
    public void o_initTransientContent() {
	}

	@Override
	public int size() {
		return o_getAsInt(this::_size, (manager, txn) -> manager.size(this, txn));
	}

	@Override
	public long get(int index) {
		Checks.checkIndex(index, size());
		return o_getAsLong(() -> _get(index), (manager, txn) -> manager.get(this, index, txn));
	}


	@Override
	public long[] toArray() {
		return o_get(this::_toArray, (manager, txn) -> manager.toArray(this, txn));
	}

	@NotNull
	@Override
	public LongIterator iterator() {
		return o_get(this::_iterator, (manager, txn) -> manager.iterator(this, txn));
	}


	@Override
	@NotNull
	public WLongList inject(long el) {
		// The revision is computed before the change and stored only after o_run returns, so a
		// change that throws leaves the revision as it was.
		int newRevision = calcNextRevision();
		o_run(() -> _inject(el), (manager, txn) -> manager.inject(this, el, txn));
		o_setRevision(newRevision);
		return this;
	}


	@NotNull
	@Override
	public WLongList inject(long[] elements, int offset, int count) {
		int newRevision = calcNextRevision();
		o_run(() -> _inject(elements, offset, count), (manager, txn) -> manager.inject(this, elements, offset, count, txn));
		o_setRevision(newRevision);
        return this;
	}


	@NotNull
	@Override
	public WLongList replaceAt(int index, long el) {
		int newRevision = calcNextRevision();
		o_run(() -> _replaceAt(index, el), (manager, txn) -> manager.replaceAt(this, index, el, txn));
		o_setRevision(newRevision);
        return this;
	}


	@NotNull
	@Override
	public WLongList replaceAt(int dstIndex, long[] elements, int srcOffset, int count) {
		int newRevision = calcNextRevision();
		o_run(() -> _replaceAt(dstIndex, elements, srcOffset, count), (manager, txn) -> manager.replaceAt(this, dstIndex, elements, srcOffset, count, txn));
		o_setRevision(newRevision);
		return this;
	}


	@Override
	public WLongList sort() {
		// Lists of zero or one element are already sorted, so nothing runs and the revision stays
		// unchanged.
		if (size() > 1) {
			int rev = revision();
			try {
				o_run(this::_sort, (manager, txn) -> manager.sort(this, txn));
			} finally {
				// Runs even if sorting throws, and compares against the revision taken before, so
				// a modification made elsewhere during the sort is reported.
				checkForConcurrentModification(rev);
			}
			o_setRevision(calcNextRevision());
		}
		return this;
	}


	@Override
	public WLongList clear() {
		if (size() > 0) {
			int rev = revision();
			try {
				o_run(this::_clear, (manager, txn) -> manager.clear(this, txn));
			} finally {
				checkForConcurrentModification(rev);
			}
		}
		return this;
	}

	@Override
	public WLongList trim() {
		// Unlike sort, trim advances the revision even when the array is already tight.
		int newRevision = calcNextRevision();
		o_run(this::_trim, (manager, txn) -> manager.trim(this, txn));
		o_setRevision(newRevision);
		return this;
	}


	@Override
	public void forEach(@NotNull LongConsumer action) {
		// The finally check reports any modification made by the action or elsewhere during the
		// walk, whether the walk ends normally or throws.
		int rev = revision();
		try {
			WLongList.super.forEach(action);
		} finally {
			checkForConcurrentModification(rev);
		}
	}


	@Override
	public boolean anyMatch(@NotNull LongPredicate test) {
		int rev = revision();
		try {
			return WLongList.super.anyMatch(test);
		} finally {
			checkForConcurrentModification(rev);
		}
	}


	@Override
	public boolean noneMatch(@NotNull LongPredicate test) {
		int rev = revision();
		try {
			return WLongList.super.noneMatch(test);
		} finally {
			checkForConcurrentModification(rev);
		}
	}


	@Override
	public boolean allMatch(@NotNull LongPredicate test) {
		int rev = revision();
		try {
			return WLongList.super.allMatch(test);
		} finally {
			checkForConcurrentModification(rev);
		}
	}


	@Override public int _size() {
		return count;
	}


	@Override public long _get(int index) {
		Checks.checkIndex(index, count);
		return array[index];
	}


	@Override public long @NotNull [] _toArray() {
		return Arrays.copyOf(array, count);
	}


	@Override public void _inject(long el) {
		// i is the old count, which is the slot the new element goes into. ensureCapacity(i + 1)
		// may replace array, so the write goes to its return value.
		int i = count++;
		ensureCapacity(i + 1)[i] = el;
	}


	@Override public void _inject(long[] elements, int offset, int count) {
		// The parameter count shadows the field, and this.count is the list size. The source range
		// is checked before any state changes.
		Checks.checkRange(offset, count, elements.length);
		int start = this.count;
		// The local array is the possibly regrown store, filled from the old size onward. For
		// example, with size 4 and count 3 the copy fills slots 4 to 6 and the size becomes 7.
		long[] array = ensureCapacity(start + count);
		System.arraycopy(elements, offset, array, start, count);
		this.count += count;
	}


	@Override public void _replaceAt(int index, long el) {
		Checks.checkIndex(index, count);
		array[index] = el;
	}


	@Override public void _replaceAt(int dstIndex, long[] elements, int srcOffset, int count) {
		Checks.checkRange(srcOffset, count, elements.length);
		// The destination range must lie inside the current size, so this overwrite can never
		// extend the list.
		Checks.checkRange(dstIndex, count, this.count);
		System.arraycopy(elements, srcOffset, array, dstIndex, count);
	}


	@NotNull
	@Override public LongIterator _iterator() {
		return new RevisionCheckedIterator();
	}


	@Override public void _sort() {
		// Only the live prefix is sorted; spare slots beyond count stay out of the order.
		Arrays.sort(array, 0, count);
	}


	@Override public void _clear() {
		// The old values stay in array as spare capacity; only the size drops.
		count = 0;
	}


	@Override public void _trim() {
		if (count < array.length) {
			// Shrinks capacity to exactly count, so an emptied list gets a zero-length array.
			array = Arrays.copyOf(array, count);
		}
	}


	@Override
	public void _reset(ObjectbasedLongList<WLongList> list) {
		WLongListImpl source = (WLongListImpl)list;
		// Takes a private copy of only the source's live elements, so later changes to either list
		// do not reach the other.
		array = Arrays.copyOf(source.array, source.count);
		count = source.count;
	}


	@Override
	public ObjectbasedLongList<WLongList> _clone(boolean withContent) {
		if (withContent) {
			// The clone gets its own copy of the whole array, spare capacity included, and the
			// same revision.
			WLongListImpl clone = new WLongListImpl(array.clone(), count);
			clone._setRevision(_revision());
			return clone;
		}
		else {
			// Without content, the clone is an empty list with capacity 10, because maxOf(10, 0)
			// is 10.
			return new WLongListImpl(0);
		}
	}


	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}


	@Override
	public LongListChangeManager o_changeManager(Objectbase base) {
		return base.longListChangeManager();
	}


	private final class RevisionCheckedIterator implements LongIterator {
		private int cursor;	// index of next element to return
		/**
		 * Fixed when the iterator is created. Any later revision change makes hasNext fail, and
		 * next fails through it.
		 */
		private final int expectedRevision = _revision();

		@Override public boolean hasNext() {
			try {
				_checkForConcurrentModification(expectedRevision);
				return cursor != count;
			} catch (NoSuchElementException ex) { throw identity(ex); }
		}

		@Override public long next() {
			try {
				if (!hasNext()) { throw new NoSuchElementException(); }
			} catch (NoSuchElementException ex) { throw identity(ex); }
			// _get re-checks the cursor against count before reading.
			return _get(cursor++);
		}

		private static NoSuchElementException identity(NoSuchElementException ex) { return ex; }
	}


	@Override
	public String toString() {
		return IterableSugar.toString(this);
	}

	@Override
	public int hashCode0() {
		return InternalListSugar.hashCode(this);
	}

	@Override
	public boolean equals0(@NotNull Object o) {
		return InternalListSugar.equals(this, o);
	}


	private long[] ensureCapacity(int newCount) {
		if (newCount <= array.length) {
			return array;
		}
		else {
			// Grows to the capacity chosen by InternalListSugar.newCapacity, and stores the copy
			// in the field as well as returning it.
			return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, newCount));
		}
	}


}
