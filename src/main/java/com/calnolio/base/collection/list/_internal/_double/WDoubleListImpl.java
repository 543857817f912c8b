/*
 * A growable list of primitive doubles, kept in an array plus a live element count, that can be
 * written and read back through the beam serialization path. Each public operation hands the
 * inherited o_ helpers two alternatives: an underscore method that works directly on array and
 * count, and a DoubleListChangeManager call that takes a transaction. Only the underscore methods
 * and the iterator touch the fields. Revisions tie things together: mutators store a new revision
 * after running, and sort, clear, the bulk queries and the iterator compare a captured revision to
 * detect concurrent modification.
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

public final class WDoubleListImpl extends BeamableCollection<DoubleListChangeManager> implements WDoubleList,
        ObjectbasedDoubleList<WDoubleList> {
    public static final BeamInfo<WDoubleListImpl> BEAM_INFO = BeamInfo.ofInternal(WDoubleListImpl.class,
            WDoubleList.BEAM_INFO, 779, 0x1260);

    /**
     * Only the first count entries belong to the list; slots from count up to array.length are
     * spare capacity and may still hold old values.
     */
    public double[] array;
    private int count;

    /**
     * Adopts the given array itself without copying, so every slot counts as an element and there
     * is no spare capacity.
     */
    public WDoubleListImpl(double[] array) {
        this.array = array;
        this.count = array.length;
    }

    /**
     * Capacity is at least 10, and count is set to size, so the list starts with size zeros; size
     * 3 gives a 10-slot array holding three 0.0 elements.
     */
    public WDoubleListImpl(int size) {
        this(new double[Numerics.maxOf(10, size)], size);
    }

    private WDoubleListImpl(double[] array, int count) {
        // The assert is only checked when assertions are enabled; callers must keep count within
        // the array.
        assert count <= array.length;
        this.array = array;
        this.count = count;
    }

    @NoSuperJava
    public WDoubleListImpl(BeamableObjectReader in) throws IOException {
        super(in);
        // Count is taken from the read array's length, so a freshly read list has no spare
        // capacity.
        array = in.position("value").readDoubleArray();
        count = array.length;
    }

    @NoSuperJava
    static void writeContent(WDoubleListImpl $this, ValueWriter out) throws IOException {
        BeamableCollection.$write($this, out);
        // toArray yields only the live elements, so spare capacity is never written, matching the
        // reader constructor that treats the whole array as content.
        final double[] values = $this.toArray();
        out.writeDoubleArray(values, values.length);
    }

    @Override
    public void o_initTransientContent() {
    }

    @Override
    public int size() {
        return o_getAsInt(this::_size, (manager, txn) -> manager.size(this, txn));
    }

    @Override
    public double get(int index) {
        // The index is checked against size() before either path runs, so the manager is never
        // asked for an out-of-range element.
        Checks.checkIndex(index, size());
        return o_getAsDouble(() -> _get(index),
                (manager, txn) -> manager.get(this, index, txn));
    }

    @Override
    public double[] toArray() {
        return o_get(this::_toArray,
                (manager, txn) -> manager.toArray(this, txn));
    }

    @NotNull
    @Override
    public DoubleIterator iterator() {
        return o_get(this::_iterator,
                (manager, txn) -> manager.iterator(this, txn));
    }

    @NotNull
    @Override
    public WDoubleList inject(double value) {
        // The next revision is computed before the change and stored only after o_run returns, so
        // an action that throws leaves the revision as it was.
        final int nextRevision = calcNextRevision();
        o_run(() -> _inject(value),
                (manager, txn) -> manager.inject(this, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @NotNull
    @Override
    public WDoubleList inject(double[] values, int startPos, int count) {
        final int nextRevision = calcNextRevision();
        o_run(() -> _inject(values, startPos, count),
                (manager, txn) -> manager.inject(this, values, startPos, count, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @NotNull
    @Override
    public WDoubleList replaceAt(int index, double value) {
        final int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, value),
                (manager, txn) -> manager.replaceAt(this, index, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @NotNull
    @Override
    public WDoubleList replaceAt(int index, double[] values, int startPos, int count) {
        final int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, values, startPos, count),
                (manager, txn) -> manager.replaceAt(this, index, values, startPos, count, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public WDoubleList sort() {
        // Sorting is skipped for zero or one element, where order cannot change.
        if (size() > 1) {
            final int expectedRevision = revision();
            try {
                o_run(this::_sort, (manager, txn) -> manager.sort(this, txn));
            } finally {
                // The modification check runs in finally, so it happens whether or not the sort
                // throws.
                checkForConcurrentModification(expectedRevision);
            }
            o_setRevision(calcNextRevision());
        }
        return this;
    }

    @Override
    public WDoubleList clear() {
        if (size() > 0) {
            final int expectedRevision = revision();
            try {
                o_run(this::_clear, (manager, txn) -> manager.clear(this, txn));
            } finally {
                checkForConcurrentModification(expectedRevision);
            }
        }
        return this;
    }

    @Override
    public WDoubleList trim() {
        final int nextRevision = calcNextRevision();
        o_run(this::_trim, (manager, txn) -> manager.trim(this, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public void forEach(@NotNull DoubleConsumer consumer) {
        final int expectedRevision = revision();
        try {
            // Wrapping the interface default lets a revision change made during the loop, for
            // example by the consumer itself, be detected once iteration ends.
            WDoubleList.super.forEach(consumer);
        } finally {
            checkForConcurrentModification(expectedRevision);
        }
    }

    @Override
    public boolean anyMatch(@NotNull DoublePredicate predicate) {
        final int expectedRevision = revision();
        try {
            return WDoubleList.super.anyMatch(predicate);
        } finally {
            checkForConcurrentModification(expectedRevision);
        }
    }

    @Override
    public boolean noneMatch(@NotNull DoublePredicate predicate) {
        final int expectedRevision = revision();
        try {
            return WDoubleList.super.noneMatch(predicate);
        } finally {
            checkForConcurrentModification(expectedRevision);
        }
    }

    @Override
    public boolean allMatch(@NotNull DoublePredicate predicate) {
        final int expectedRevision = revision();
        try {
            return WDoubleList.super.allMatch(predicate);
        } finally {
            checkForConcurrentModification(expectedRevision);
        }
    }

    @Override
    public int _size() {
        return count;
    }

    @Override
    public double _get(int index) {
        Checks.checkIndex(index, count);
        return array[index];
    }

    @Override
    public double @NotNull [] _toArray() {
        return Arrays.copyOf(array, count);
    }

    @Override
    public void _inject(double value) {
        // The old count is the slot to fill: with count 10 and a 10-slot array, idx is 10, count
        // becomes 11, and the array grows before slot 10 is written.
        int idx = count++;
        ensureCapacity(idx + 1)[idx] = value;
    }

    @Override
    public void _inject(double[] values, int startPos, int count) {
        // The parameter count shadows the field, so this.count is the list length; the source
        // range is checked before any state changes.
        Checks.checkRange(startPos, count, values.length);
        final int oldCount = this.count;
        // With 4 elements, startPos 1 and count 3, values[1..3] land in array[4..6] and the length
        // becomes 7.
        System.arraycopy(values, startPos, ensureCapacity(oldCount + count), oldCount, count);
        this.count += count;
    }

    @Override
    public void _replaceAt(int index, double value) {
        Checks.checkIndex(index, count);
        array[index] = value;
    }

    @Override
    public void _replaceAt(int index, double[] values, int startPos, int count) {
        Checks.checkRange(startPos, count, values.length);
        // Both ranges are checked first, and nothing grows: replacement may only overwrite
        // existing elements.
        Checks.checkRange(index, count, this.count);
        System.arraycopy(values, startPos, this.array, index, count);
    }

    @NotNull
    @Override
    public DoubleIterator _iterator() {
        return new ChangeCheckingIterator();
    }

    @Override
    public void _clear() {
        // Only the count is reset; the array keeps its capacity and old values, which later
        // injects overwrite.
        count = 0;
    }

    @Override
    public void _sort() {
        // Only the live portion is sorted, leaving spare slots untouched.
        Arrays.sort(array, 0, count);
    }

    @Override
    public void _trim() {
        if (count < array.length) {
            // Shrinks capacity to exactly count, so a cleared list ends with an empty array.
            array = Arrays.copyOf(array, count);
        }
    }

    @Override
    public void _reset(ObjectbasedDoubleList<WDoubleList> other) {
        // The cast fails with ClassCastException for any other implementation; copying only the
        // live portion keeps the two lists from sharing an array.
        final WDoubleListImpl impl = (WDoubleListImpl) other;
        this.array = Arrays.copyOf(impl.array, impl.count);
        this.count = impl.count;
    }

    @Override
    public ObjectbasedDoubleList<WDoubleList> _clone(boolean sameRevision) {
        if (sameRevision) {
            // Cloning the full array keeps the spare capacity, and the copied revision makes the
            // clone look unmodified relative to this list.
            WDoubleListImpl other = new WDoubleListImpl(array.clone(), count);
            other._setRevision(_revision());
            return other;
        }
        // Without the same revision an empty list is returned instead, with the default 10-slot
        // capacity from the size constructor.
        return new WDoubleListImpl(0);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public DoubleListChangeManager o_changeManager(Objectbase objectbase) {
        return objectbase.doubleListChangeManager();
    }

    /*
     * iterator implementation
     */

    private final class ChangeCheckingIterator implements DoubleIterator {
        /**
         * The revision is captured when the iterator is created, so any later change that advances
         * it makes the next hasNext or next call fail.
         */
        private final int revision = _revision();
        private int cursor;

        @Override
        public boolean hasNext() {
            try {
                _checkForConcurrentModification(revision);
                // Comparing with the live count rather than a captured size means the end follows
                // the current length.
                return cursor != count;
            } catch (NoSuchElementException e) {
                throw passThrough(e);
            }
        }

        @Override
        public double next() {
            try {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
            } catch (NoSuchElementException e) {
                throw passThrough(e);
            }
            // _get bounds-checks the cursor again before reading.
            return _get(cursor++);
        }

        private static NoSuchElementException passThrough(NoSuchElementException e) {
            return e;
        }
    }

    /*
     * equals/hashCode/toString
     */

    @Override
    public String toString() {
        return IterableSugar.toString(this);
    }

    @Override
    public int hashCode0() {
        // Hashing and equality are delegated to shared list helpers working through this list's
        // public accessors.
        return InternalListSugar.hashCode(this);
    }

    @Override
    public boolean equals0(@NotNull Object obj) {
        return InternalListSugar.equals(this, obj);
    }

    /*
     * helpers
     */

    private double[] ensureCapacity(int requiredCapacity) {
        // Callers must use the returned array, because growing replaces the field with a larger
        // copy.
        if (requiredCapacity <= array.length) {
            return array;
        }
        // The new length comes from InternalListSugar.newCapacity given the old length and the
        // required minimum; all existing slots are copied over.
        return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, requiredCapacity));
    }
}
