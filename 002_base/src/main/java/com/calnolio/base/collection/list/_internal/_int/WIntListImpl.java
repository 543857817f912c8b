/*
 * A growable list of ints kept in a backing array plus a count of live slots, storable through the
 * scotty beam serialization. Each public operation hands two lambdas to o_get, o_getAsInt or
 * o_run: one runs the underscore-prefixed method on the local fields, the other calls the matching
 * IntListChangeManager method with a transaction. Mutators compute the next revision before the
 * change and store it afterwards. Traversals record the revision first and check it again in a
 * finally block, so a change made during the traversal is reported.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.WIntList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.IntListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedIntList;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.function.IntConsumer;
import java.util.function.IntPredicate;

import org.jetbrains.annotations.NotNull;

public final class WIntListImpl extends BeamableCollection<IntListChangeManager> implements WIntList, ObjectbasedIntList<WIntList> {

	public static final BeamInfo<WIntListImpl> BEAM_INFO = BeamInfo.ofInternal(WIntListImpl.class, WIntList.BEAM_INFO, 779, 4711);

	/**
	 * toArray returns only the live prefix, so spare capacity is never written, and the length
	 * passed equals the element count.
	 */
	static @NoSuperJava void $write(WIntListImpl it, ValueWriter writer) throws IOException {
		BeamableCollection.$write(it, writer);
		int[] array = it.toArray();
		writer.writeIntArray(array, array.length);
	}

	/**
	 * Only indices below count hold elements; slots from count up to array.length are spare
	 * capacity and may still hold stale values.
	 */
	public int[] array;
	private int count;

	/**
	 * The given array is adopted as is, with every slot live; growth later replaces the field with
	 * a larger copy.
	 */
	public WIntListImpl(int[] array) { this.array = array; this.count = array.length; }
	// creates a list of the given size filled with zeros
	public WIntListImpl(int size) { this(new int[Numerics.maxOf(10, size)], size); }
	/**
	 * Every constructor keeps count no larger than the array length, which _get, _sort and
	 * _toArray rely on.
	 */
	private WIntListImpl(int[] array, int count) { assert count <= array.length; this.array = array; this.count = count; }

	@Override public void o_initTransientContent() {}

	@NoSuperJava
	public WIntListImpl(BeamableObjectReader reader) throws IOException {
		super(reader);
		this.array = reader.position("value").readIntArray();
		// The array read back was trimmed when written, so its full length is the element count.
		this.count = this.array.length;
	}

	@Override public int size() { return o_getAsInt(this::_size, (cm, txn) -> cm.size(this, txn)); }
	/**
	 * The index is checked against size() before the element is fetched, so an out-of-range index
	 * fails before either lambda runs.
	 */
	@Override public int get(int i) { Checks.checkIndex(i, this.size()); return o_getAsInt(() -> this._get(i), (cm, txn) -> cm.get(this, i, txn)); }
	@Override public int[] toArray() { return o_get(this::_toArray, (cm, txn) -> cm.toArray(this, txn)); }
	@Override @NotNull public IntIterator iterator() { return o_get(this::_iterator, (cm, txn) -> cm.iterator(this, txn)); }

	/**
	 * The revision is computed before the change and stored after it, so iterators created earlier
	 * see a different value.
	 */
	@Override @NotNull public WIntList inject(int value) { int rev = calcNextRevision(); o_run(() -> this._inject(value), (cm, txn) -> cm.inject(this, value, txn)); o_setRevision(rev); return this; }
	@Override @NotNull public WIntList inject(int[] values, int offset, int count) { int rev = calcNextRevision(); o_run(() -> this._inject(values, offset, count), (cm, txn) -> cm.inject(this, values, offset, count, txn)); o_setRevision(rev); return this; }
	@Override @NotNull public WIntList replaceAt(int i, int value) { int rev = calcNextRevision(); o_run(() -> this._replaceAt(i, value), (cm, txn) -> cm.replaceAt(this, i, value, txn)); o_setRevision(rev); return this; }
	@Override @NotNull public WIntList replaceAt(int i, int[] replacementValues, int offset, int count) { int rev = calcNextRevision(); o_run(() -> this._replaceAt(i, replacementValues, offset, count), (cm, txn) -> cm.replaceAt(this, i, replacementValues, offset, count, txn)); o_setRevision(rev); return this; }

	/**
	 * Sorting runs only for two or more elements; the revision must be unchanged when the sort
	 * ends, and only then is it advanced.
	 */
	@Override public WIntList sort() { if (this.size() > 1) { int rev = this.revision(); try { o_run(this::_sort, (cm, txn) -> cm.sort(this, txn)); } finally { this.checkForConcurrentModification(rev); } o_setRevision(calcNextRevision()); } return this; }
	/**
	 * Clearing runs only on a non-empty list and fails if the revision changed while it ran.
	 */
	@Override public WIntList clear() { if (this.size() > 0) { int rev = this.revision(); try { o_run(this::_clear, (cm, txn) -> cm.clear(this, txn)); } finally { this.checkForConcurrentModification(rev); } } return this; }
	@Override public WIntList trim() { int rev = calcNextRevision(); o_run(this::_trim, (cm, txn) -> cm.trim(this, txn)); o_setRevision(rev); return this; }

	/**
	 * Any change made by the action alters the revision, so it is detected in the finally block
	 * even if the action throws.
	 */
	@Override public void forEach(@NotNull IntConsumer action) { int rev = this.revision(); try { WIntList.super.forEach(action); } finally { this.checkForConcurrentModification(rev); } }
	@Override public boolean anyMatch(@NotNull IntPredicate test) { int rev = this.revision(); try { return WIntList.super.anyMatch(test); } finally { this.checkForConcurrentModification(rev); } }
	@Override public boolean noneMatch(@NotNull IntPredicate test) { int rev = this.revision(); try { return WIntList.super.noneMatch(test); } finally { this.checkForConcurrentModification(rev); } }
	@Override public boolean allMatch(@NotNull IntPredicate test) { int rev = this.revision(); try { return WIntList.super.allMatch(test); } finally { this.checkForConcurrentModification(rev); } }

	@Override public int _size() { return this.count; }
	@Override public int _get(int i) { Checks.checkIndex(i, this.count); return this.array[i]; }
	@Override public int@NotNull[] _toArray() { return Arrays.copyOf(this.array, this.count); }

	/**
	 * count is raised before the array grows. With count 10 and capacity 10: i is 10,
	 * ensureCapacity(11) grows the array, slot 10 is written, and count becomes 11.
	 */
	@Override public void _inject(int value) { int i = this.count++; this.ensureCapacity(i + 1)[i] = value; }
	@Override public void _inject(int[] values, int offset, int count) {
		// The source range is validated before any state changes, so a bad offset or count leaves
		// the list untouched.
		Checks.checkRange(offset, count, values.length);
		int index = this.count;
		int[] array = this.ensureCapacity(index + count);
		System.arraycopy(values, offset, array, index, count);
		this.count += count;
	}

	@Override public void _replaceAt(int i, int value) { Checks.checkIndex(i, this.count); this.array[i] = value; }
	@Override public void _replaceAt(int i, int[] replacementValues, int offset, int count) {
		Checks.checkRange(offset, count, replacementValues.length);
		// The replaced span must lie within the existing elements; this method never lengthens the
		// list.
		Checks.checkRange(i, count, this.count);
		System.arraycopy(replacementValues, offset, this.array, i, count);
	}

	@Override @NotNull public IntIterator _iterator() { return new IntListIterator(); }
	private final class IntListIterator implements IntIterator {
		private int index;
		/**
		 * The revision is captured once, when the iterator is created; every hasNext call compares
		 * it with the current one.
		 */
		private final int revision = _revision();
		@Override public boolean hasNext() { try { WIntListImpl.this._checkForConcurrentModification(this.revision); return this.index != WIntListImpl.this.count; } catch (NoSuchElementException e) { throw rethrow(e); } }
		/**
		 * hasNext both checks the revision and tests the end of the list, so next fails on either
		 * condition before reading.
		 */
		@Override public int next() { try { if (!this.hasNext()) throw new NoSuchElementException(); } catch (NoSuchElementException e) { throw rethrow(e); } return WIntListImpl.this._get(this.index++); }
		/**
		 * Returns the same exception unchanged, so the catch blocks rethrow the original
		 * NoSuchElementException.
		 */
		private static NoSuchElementException rethrow(NoSuchElementException e) { return e; }
	}

	/**
	 * Only the live prefix is sorted; spare slots are left as they are.
	 */
	@Override public void _sort() { Arrays.sort(this.array, 0, this.count); }

	/**
	 * The capacity is kept, so later injects reuse the existing array.
	 */
	@Override public void _clear() { this.count = 0; }
	/**
	 * Shrinks the array to exactly count slots; an empty list gets a zero-length array, and the
	 * next inject grows it again.
	 */
	@Override public void _trim() { if (this.count < this.array.length) this.array = Arrays.copyOf(this.array, this.count); }

	/**
	 * other must be a WIntListImpl, or the cast throws; only its live prefix is copied, with no
	 * spare capacity.
	 */
	@Override public void _reset(ObjectbasedIntList<WIntList> other) { WIntListImpl list = (WIntListImpl) other; this.array = Arrays.copyOf(list.array, list.count); this.count = list.count; }
	/**
	 * A content clone copies the whole array, spare slots included, and takes over the revision;
	 * an empty clone starts with 10 slots.
	 */
	@Override public ObjectbasedIntList<WIntList> _clone(boolean withContent) { if (withContent) { WIntListImpl i = new WIntListImpl(this.array.clone(), this.count); i._setRevision(this._revision()); return i; } else return new WIntListImpl(0); }

	@Override public BeamId beamId() { return BEAM_INFO.beamId(); }
	@Override public IntListChangeManager o_changeManager(Objectbase objectbase) { return objectbase.intListChangeManager(); }

	@Override public String toString() { return IterableSugar.toString(this); }
	@Override public int hashCode0() { return InternalListSugar.hashCode(this); }
	@Override public boolean equals0(@NotNull Object that) { return InternalListSugar.equals(this, that); }

	/**
	 * Returns the array to write into; callers must use the return value because growth replaces
	 * this.array.
	 */
	private int[] ensureCapacity(int capacity) {
		if (capacity <= this.array.length) return this.array;
		// InternalListSugar.newCapacity picks the new size from the current length and the
		// required capacity.
		return this.array = Arrays.copyOf(this.array, InternalListSugar.newCapacity(this.array.length, capacity));
	}

}
