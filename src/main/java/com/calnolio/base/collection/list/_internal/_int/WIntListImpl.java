/*
 * A growable int list that keeps its elements in the first count slots of an array which may be
 * longer. Each public operation passes two lambdas to o_get, o_getAsInt or o_run: one calls the
 * matching underscore method, which works directly on array and count, and the other calls the
 * change manager from o_changeManager with a transaction. Most mutators read calcNextRevision
 * before the change and store it with o_setRevision after. Iteration and matching record
 * revision() first and check it in a finally block. The reader constructor and writeList store
 * only the used elements as one int array under "value".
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
     * Only indices below count are elements. The field is reassigned when the array grows, is
     * trimmed, is reset or is read from a beam, so no reference to it stays current.
     */
    public int[] array;
    private int count;

    /**
     * The given array is wrapped without copying and every slot counts as an element, so later
     * writes to that array show in the list.
     */
    public WIntListImpl(int[] array) {
        this.array = array;
        this.count = array.length;
    }

    /**
     * count is set to size, not zero, so new WIntListImpl(3) already holds three zero elements.
     */
    public WIntListImpl(int size) {
        this(new int[Numerics.maxOf(10, size)], size);
    }

    private WIntListImpl(int[] array, int count) {
        assert count <= array.length;
        this.array = array;
        this.count = count;
    }

    @NoSuperJava public WIntListImpl(BeamableObjectReader reader) throws IOException {
        super(reader);
        array = reader.position("value").readIntArray();
        // count equals the array length read, which matches writeList storing exactly the used
        // elements.
        count = array.length;
    }

    @NoSuperJava static void writeList(WIntListImpl list, ValueWriter writer) throws IOException {
        BeamableCollection.$write(list, writer);
        // toArray copies only the first count slots, so spare capacity is never written.
        int[] array = list.toArray();
        writer.writeIntArray(array, array.length);
    }

    @Override public void o_initTransientContent() {
        /* default implementation ignored */
    }

    @Override public int size() {
        return o_getAsInt(this::_size, (im, txn) -> im.size(this, txn));
    }

    @Override public int get(int index) {
        // The index is checked against size() before either path runs.
        Checks.checkIndex(index, size());
        return o_getAsInt(() -> _get(index), (im, txn) -> im.get(this, index, txn));
    }

    @Override public int[] toArray() {
        return o_get(this::_toArray, (im, txn) -> im.toArray(this, txn));
    }

    @Override public @NotNull IntIterator iterator() {
        return o_get(this::_iterator, (im, txn) -> im.iterator(this, txn));
    }

    @Override public @NotNull WIntList inject(int value) {
        // The next revision is computed before the change and applied only after o_run returns, so
        // a failing change leaves the revision as it was.
        int nextRevision = calcNextRevision();
        o_run(() -> _inject(value), (im, txn) -> im.inject(this, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override public @NotNull WIntList inject(int[] values, int offset, int length) {
        int nextRevision = calcNextRevision();
        o_run(() -> _inject(values, offset, length), (im, txn) -> im.inject(this, values, offset, length, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override public @NotNull WIntList replaceAt(int index, int value) {
        int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, value), (im, txn) -> im.replaceAt(this, index, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override public @NotNull WIntList replaceAt(int index, int[] values, int offset, int length) {
        int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, values, offset, length), (im, txn) -> im.replaceAt(this, index, values, offset, length, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override public WIntList sort() {
        // Lists of zero or one element are left untouched. The revision check in finally runs even
        // when sorting throws, and the revision only advances after that check passes.
        if (size() > 1) {
            int rev = revision();
            try {
                o_run(this::_sort, (im, txn) -> im.sort(this, txn));
            } finally {
                checkForConcurrentModification(rev);
            }
            o_setRevision(calcNextRevision());
        }
        return this;
    }

    @Override public WIntList clear() {
        // An empty list returns at once without calling the change manager.
        if (size() > 0) {
            int rev = revision();
            try {
                o_run(this::_clear, (im, txn) -> im.clear(this, txn));
            } finally {
                checkForConcurrentModification(rev);
            }
        }
        return this;
    }

    @Override public WIntList trim() {
        int nextRevision = calcNextRevision();
        o_run(this::_trim, (im, txn) -> im.trim(this, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override public void forEach(@NotNull IntConsumer action) {
        // A change made by action while the elements are walked is detected in finally, even if
        // action throws.
        int rev = revision();
        try {
            WIntList.super.forEach(action);
        } finally {
            checkForConcurrentModification(rev);
        }
    }

    @Override public boolean anyMatch(@NotNull IntPredicate predicate) {
        int rev = revision();
        try {
            return WIntList.super.anyMatch(predicate);
        } finally {
            checkForConcurrentModification(rev);
        }
    }

    @Override public boolean noneMatch(@NotNull IntPredicate predicate) {
        int rev = revision();
        try {
            return WIntList.super.noneMatch(predicate);
        } finally {
            checkForConcurrentModification(rev);
        }
    }

    @Override public boolean allMatch(@NotNull IntPredicate predicate) {
        int rev = revision();
        try {
            return WIntList.super.allMatch(predicate);
        } finally {
            checkForConcurrentModification(rev);
        }
    }

    @Override public int _size() {
        return count;
    }

    @Override public int _get(int index) {
        Checks.checkIndex(index, count);
        return array[index];
    }

    @Override public int @NotNull [] _toArray() {
        return Arrays.copyOf(array, count);
    }

    @Override public void _inject(int value) {
        // count is raised first, so the slot to fill is the old count. With count 10 and array
        // length 10, index is 10 and ensureCapacity(11) grows the array.
        int index = count++;
        ensureCapacity(index + 1)[index] = value;
    }

    @Override public void _inject(int[] values, int offset, int length) {
        // offset and length are checked against values before copying, and count grows only after
        // the copy.
        Checks.checkRange(offset, length, values.length);
        int cnt = count;
        System.arraycopy(values, offset, ensureCapacity(cnt + length), cnt, length);
        count += length;
    }

    @Override public void _replaceAt(int index, int value) {
        Checks.checkIndex(index, count);
        array[index] = value;
    }

    @Override public void _replaceAt(int index, int[] values, int offset, int length) {
        Checks.checkRange(offset, length, values.length);
        // The target range must lie inside the existing elements, so replaceAt overwrites but
        // never extends the list.
        Checks.checkRange(index, length, count);
        System.arraycopy(values, offset, array, index, length);
    }

    @Override public @NotNull IntIterator _iterator() {
        return new CheckedIterator();
    }

    @Override public void _sort() {
        // Only the used prefix is sorted; slots past count keep their old values.
        Arrays.sort(array, 0, count);
    }

    @Override public void _clear() {
        // The array is kept; stale values past count are overwritten by later injects.
        count = 0;
    }

    @Override public void _trim() {
        if (count < array.length) {
            // A new array is made only when there is spare capacity. Afterwards array.length
            // equals count, so the next inject must grow it.
            array = Arrays.copyOf(array, count);
        }
    }

    @Override public void _reset(ObjectbasedIntList<WIntList> other) {
        // other is cast to WIntListImpl, and only its used elements are copied, so the two lists
        // never share an array.
        WIntListImpl source = (WIntListImpl) other;
        array = Arrays.copyOf(source.array, source.count);
        count = source.count;
    }

    @Override public ObjectbasedIntList<WIntList> _clone(boolean doRevision) {
        // With doRevision the copy keeps the same elements and revision; without it the result is
        // a new list with no elements.
        if (doRevision) {
            WIntListImpl r = new WIntListImpl(array.clone(), count);
            r._setRevision(_revision());
            return r;
        }
        return new WIntListImpl(0);
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override public IntListChangeManager o_changeManager(Objectbase objectbase) {
        return objectbase.intListChangeManager();
    }

    @Override public String toString() {
        return IterableSugar.toString(this);
    }

    @Override public int hashCode0() {
        return InternalListSugar.hashCode(this);
    }

    @Override public boolean equals0(@NotNull Object other) {
        return InternalListSugar.equals(this, other);
    }

    /**
     * Grows the backing array if it cannot hold {@code capacity} elements and returns it.
     */
    private int[] ensureCapacity(int capacity) {
        // The current array is returned when it already fits. Otherwise it is replaced by a copy
        // whose length comes from InternalListSugar.newCapacity.
        if (capacity <= array.length) {
            return array;
        }
        return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, capacity));
    }

    /**
     * Reads go through _get and use the revision taken when the iterator was made.
     */
    private final class CheckedIterator implements IntIterator {

        private int index;
        private final int rev = _revision();

        @Override public boolean hasNext() {
            // next calls hasNext, so every step checks the revision, not only the first one.
            _checkForConcurrentModification(rev);
            // The live count is compared, so a clear without a revision change ends the walk early
            // instead of failing.
            return index != count;
        }

        @Override public int next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return _get(index++);
        }
    }
}
