/*
 * Stores a growable list of primitive doubles in an array plus a count of live elements, and adds,
 * reads, replaces, sorts, clears and trims it. Each public operation passes two lambdas to o_get
 * or o_run: one that runs the matching underscore method on the local fields, and one that
 * forwards the call with a transaction to the change manager's port. Mutators compute the next
 * revision before the work and store it after, while scans capture the revision first and check it
 * for concurrent modification in a finally block. The reader constructor and write restore and
 * store the elements as one double array.
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.WDoubleList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.DoubleListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedDoubleList;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.function.DoubleConsumer;
import java.util.function.DoublePredicate;

import org.jetbrains.annotations.NotNull;

public final class WDoubleListImpl extends BeamableCollection<DoubleListChangeManager> implements WDoubleList, ObjectbasedDoubleList<WDoubleList> {

	public static final BeamInfo<WDoubleListImpl> BEAM_INFO = BeamInfo.ofInternal(WDoubleListImpl.class, WDoubleList.BEAM_INFO, 779, 4704);

	/**
	 * Keeps the given array itself rather than a copy, with every slot counted as an element, so
	 * growth later swaps in a new array.
	 */
	public WDoubleListImpl(final double[] array) {
		this.array = array;
		size = array.length;
	}

	/** Creates a list of {@code size} zero elements with room for at least 10 elements */
	public WDoubleListImpl(final int size) { this(new double[Numerics.maxOf(10, size)], size); }

	/**
	 * The assert only runs when assertions are enabled; callers must keep size within the array
	 * length.
	 */
	private WDoubleListImpl(final double[] array, final int size) {
		assert size <= array.length;
		this.array = array;
		this.size = size;
	}

	@NoSuperJava
	public WDoubleListImpl(final BeamableObjectReader reader) throws IOException {
		super(reader);
		// The array is read at exactly its stored length, so capacity equals size after loading.
		array = reader.position("value").readDoubleArray();
		size = array.length;
	}

	@NoSuperJava
	static void write(final WDoubleListImpl it, final ValueWriter writer) throws IOException {
		// Only the first size elements are written, because toArray copies just the live part of
		// the array.
		$write(it, writer);
		final double[] array = it.toArray();
		writer.writeDoubleArray(array, array.length);
	}

	/**
	 * Nothing to rebuild: the array and size are the only state, and both are set by the
	 * constructors.
	 */
	@Override
	public void o_initTransientContent() { }

	/*
	 * Implementations
	 */

	@Override
	public int size() { return o_getAsInt(this::_size, (changePort, txn) -> changePort.size(this, txn)); }

	@Override
	public double get(final int index) {
		// The index is checked against size() here, on both paths, before either lambda runs.
		Checks.checkIndex(index, size());
		return o_getAsDouble(() -> _get(index), (changePort, txn) -> changePort.get(this, index, txn));
	}

	@Override
	public double[] toArray() { return o_get(this::_toArray, (changePort, txn) -> changePort.toArray(this, txn)); }

	@Override
	@NotNull
	public DoubleIterator iterator() { return o_get(this::_iterator, (changePort, txn) -> changePort.iterator(this, txn)); }

	@Override
	@NotNull
	public WDoubleList inject(final double value) {
		// The revision is fixed before the change and stored only once o_run returns, so a
		// throwing insert leaves the old revision in place.
		final int nextRevision = calcNextRevision();
		o_run(() -> _inject(value), (changePort, txn) -> changePort.inject(this, value, txn));
		o_setRevision(nextRevision);
		return this;
	}

	@Override
	@NotNull
	public WDoubleList inject(final double[] values, final int offset, final int length) {
		final int nextRevision = calcNextRevision();
		o_run(() -> _inject(values, offset,
				length), (changePort, txn) -> changePort.inject(this, (double[]) values, offset, (length), txn));
		o_setRevision(nextRevision);
		return this;
	}

	@Override
	@NotNull
	public WDoubleList replaceAt(final int index, final double value) {
		final int nextRevision = calcNextRevision();
		o_run(() -> _replaceAt(index,
				value), (changePort, txn) -> changePort.replaceAt(this, (index), (double) value, txn));
		o_setRevision(nextRevision);
		return this;
	}

	@Override
	@NotNull
	public WDoubleList replaceAt(final int index, final double[] values, final int offset, final int length) {
		final int nextRevision = calcNextRevision();
		o_run(() -> _replaceAt(index, values, offset, length),
				(changePort, txn) -> changePort.replaceAt(this, (index), (double[]) values, offset, (length), txn));
		o_setRevision(nextRevision);
		return this;
	}

	@Override
	public WDoubleList sort() {
		// Lists of zero or one element are already sorted, so the work and the revision bump are
		// skipped.
		if (size() > 1) {
			final int revision = revision();
			try {
				o_run(this::_sort, (changePort, txn) -> changePort.sort(this, txn));
			} finally {
				// Runs even if the sort throws, so a change made elsewhere during the sort is
				// reported rather than hidden.
				checkForConcurrentModification(revision);
			}
			o_setRevision(calcNextRevision());
		}
		return this;
	}

	@Override
	public WDoubleList clear() {
		if (size() > 0) {
			final int revision = revision();
			try {
				o_run(this::_clear, (changePort, txn) -> changePort.clear(this, txn));
			} finally {
				checkForConcurrentModification(revision);
			}
		}
		return this;
	}

	@Override
	public WDoubleList trim() {
		final int nextRevision = calcNextRevision();
		// The revision advances even when the array already has no spare capacity.
		o_run(this::_trim, (changePort, txn) -> changePort.trim(this, txn));
		o_setRevision(nextRevision);
		return this;
	}

	@Override
	public void forEach(@NotNull final DoubleConsumer consumer) {
		// The revision is taken before iteration and checked in finally, so a change made from
		// inside the consumer is detected after the loop.
		final int revision = revision();
		try {
			WDoubleList.super.forEach(consumer);
		} finally {
			checkForConcurrentModification(revision);
		}
	}

	@Override
	public boolean anyMatch(@NotNull final DoublePredicate predicate) {
		final int revision = revision();
		try {
			return WDoubleList.super.anyMatch(predicate);
		} finally {
			checkForConcurrentModification(revision);
		}
	}

	@Override
	public boolean noneMatch(@NotNull final DoublePredicate predicate) {
		final int revision = revision();
		try {
			return WDoubleList.super.noneMatch(predicate);
		} finally {
			checkForConcurrentModification(revision);
		}
	}

	@Override
	public boolean allMatch(@NotNull final DoublePredicate predicate) {
		final int revision = revision();
		try {
			return WDoubleList.super.allMatch(predicate);
		} finally {
			checkForConcurrentModification(revision);
		}
	}

	/*
	 * Underlying operation implementations
	 */

	@Override
	public int _size() { return size; }

	@Override
	public double _get(final int index) {
		Checks.checkIndex(index, size);
		return array[index];
	}

	@Override
	public double @NotNull [] _toArray() { return Arrays.copyOf(array, size); }

	@Override
	public void _inject(final double value) {
		// With size 10 and capacity 10: slot is 10, size becomes 11, and ensureCapacity(11) grows
		// the array before slot 10 is written.
		final int slot = size++;
		ensureCapacity(slot + 1)[slot] = value;
	}

	@Override
	public void _inject(final double[] values, final int offset, final int length) {
		// The source slice is checked against values.length before any state changes; size grows
		// only after the copy succeeds.
		Checks.checkRange(offset, length, values.length);
		final int slot = size;
		System.arraycopy(values, offset, ensureCapacity(slot + length), slot, length);
		size += length;
	}

	@Override
	public void _replaceAt(final int index, final double value) {
		Checks.checkIndex(index, size);
		array[index] = value;
	}

	@Override
	public void _replaceAt(final int index, final double[] values, final int offset, final int length) {
		Checks.checkRange(offset, length, values.length);
		// The target range must lie within the current size, so this overwrites elements and never
		// extends the list.
		Checks.checkRange(index, length, size);
		System.arraycopy(values, offset, array, index, length);
	}

	@Override
	@NotNull
	public DoubleIterator _iterator() { return new ElementIterator(); }

	/**
	 * Walks the local array from cursor 0 up to the size field, failing once the revision differs
	 * from the one captured when the iterator was made.
	 */
	private final class ElementIterator implements DoubleIterator {

		@Override
		public boolean hasNext() {
			_checkForConcurrentModification(revision);
			return cursor != size;
		}

		@Override
		public double next() {
			if (!hasNext()) { throw new NoSuchElementException(); }
			// next calls hasNext first, so each step rechecks the revision and the end of the
			// list.
			return _get(cursor++);
		}

		private int cursor;
		private final int revision = _revision();
	}

	/**
	 * Old values stay in the array, but every read is bounded by size, so they cannot be seen.
	 */
	@Override
	public void _clear() { size = 0; }

	/*
	 * Boilerplate change operation implementations for use with forward delegates
	 */

	@Override
	public void _sort() { Arrays.sort(array, 0, size); }

	/**
	 * Shrinks capacity to size; after a clear this leaves an empty array that the next insert must
	 * grow.
	 */
	@Override
	public void _trim() { if (size < array.length) { array = Arrays.copyOf(array, size); } }

	@Override
	public void _reset(final ObjectbasedDoubleList<WDoubleList> it) {
		// The argument must be a WDoubleListImpl; only its live elements are copied, so the two
		// lists do not share storage.
		final WDoubleListImpl other = (WDoubleListImpl) it;
		array = Arrays.copyOf(other.array, other.size);
		size = other.size;
	}

	@Override
	public ObjectbasedDoubleList<WDoubleList> _clone(final boolean content) {
		// A content clone copies the whole array, spare capacity included, and keeps the revision;
		// otherwise the result is an empty list with room for 10 elements.
		if (content) {
			final WDoubleListImpl clone = new WDoubleListImpl(array.clone(), size);
			clone._setRevision(_revision());
			return clone;
		} else { return new WDoubleListImpl(0); }
	}

	/*
	 * Collection specifics
	 */

	@SuppressWarnings("ImplicitNumericConversion")
	@Override
	public BeamId beamId() { return BEAM_INFO.beamId(); }

	@Override
	public DoubleListChangeManager o_changeManager(final Objectbase ctx) { return ctx.doubleListChangeManager(); }

	/*
	 * Basic Java object method implementations
	 */

	@Override
	public String toString() { return IterableSugar.toString(this); }

	@Override
	public int hashCode0() { return InternalListSugar.hashCode(this); }

	@Override
	public boolean equals0(@NotNull final Object o) { return InternalListSugar.equals(this, o); }

	/*
	 * Implementation mechanics
	 */

	/**
	 * @param minCapacity the desired minimum capacity
	 * @return a resized {@link #array} that can hold at least {@code minCapacity} elements
	 */
	private double[] ensureCapacity(final int minCapacity) {
		// Returns the current array when it is already large enough; otherwise the grown copy is
		// stored in the field and returned so the caller can write into it directly.
		if (minCapacity <= array.length) { return array; }

		return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, minCapacity));
	}

	/*
	 * State
	 */
	public double[] array;
	/**
	 * Number of live elements; slots from size up to array.length are spare capacity.
	 */
	private int size;
}
