/*
 * Keeps a growable list of bytes in an array plus a count of used slots; slots at or past count
 * are spare capacity. Each public operation hands two paths to the inherited o_get/o_run helpers:
 * a local lambda on the underscore methods, or a change-manager call with a transaction. Mutators
 * compute the next revision first and store it after the change. Iteration and the match methods
 * record the revision and check it afterwards. Serialization writes only the used bytes, so the
 * reading constructor can take the array length as the count.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.WByteList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.numeric.Numerics;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.BeamableCollection;
import com.calnolio.base.scotty.underthehood.objectbase.ByteListChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedByteList;
import com.calnolio.base.sugar.Checks;
import com.calnolio.base.sugar.function.ByteConsumer;
import com.calnolio.base.sugar.function.BytePredicate;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Arrays;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link WByteList}.
 */
public final class WByteListImpl extends BeamableCollection<ByteListChangeManager> implements WByteList, ObjectbasedByteList<WByteList> {

    public static final BeamInfo<WByteListImpl> BEAM_INFO = BeamInfo.ofInternal(WByteListImpl.class, WByteList.BEAM_INFO, 779, 4703);

    /**
     * The array buffer into which the elements of the list are stored.
     * The capacity of the list is the length of this array buffer.
     */
    public byte[] array;
    /**
     * Number of valid elements at the front of array; array.length is the capacity, and count
     * stays no larger than it.
     */
    private int count;

    /**
     * Adopts the given array without copying and counts every slot as an element, so capacity
     * equals size until an inject grows it.
     */
    public WByteListImpl(byte[] array) {
        this.array = array;
        count = array.length;
    }

    public WByteListImpl(int size) {
        // Capacity is at least 10 but size is kept as asked: size 3 gives a 10-slot array with
        // three zero bytes visible, size 25 gives 25 slots.
        this(new byte[Numerics.maxOf(10, size)], size);
    }

    private WByteListImpl(byte[] array, int size) {
        assert (array.length >= size);
        this.array = array;
        this.count = size;
    }

    @NoSuperJava
    public WByteListImpl(BeamableObjectReader reader) throws IOException {
        super(reader);
        // The count comes from the array length because $write stores the output of toArray, which
        // holds no spare slots.
        array = reader.position("value").readByteArray();
        count = array.length;
    }

    @NoSuperJava
    static void $write(WByteListImpl list, ValueWriter writer) throws IOException {
        BeamableCollection.$write(list, writer);
        // toArray copies only the first count bytes, so spare capacity is never serialized.
        byte[] array = list.toArray();
        writer.writeByteArray(array, array.length);
    }

    @Override
    public void o_initTransientContent() {
    }

    @Override
    public int size() {
        return o_getAsInt(this::_size, (manager, txn) -> manager.size(this, txn));
    }

    @Override
    public byte get(int index) {
        // The index is checked against size() before either path runs; the local path checks it
        // again against count inside _get.
        Checks.checkIndex(index, size());
        return o_getAsByte(() -> _get(index), (manager, txn) -> manager.get(this, index, txn));
    }

    @Override
    public byte[] toArray() {
        return o_get(this::_toArray, (manager, txn) -> manager.toArray(this, txn));
    }

    @Override
    public @NotNull ByteIterator iterator() {
        return o_get(this::_iterator, (manager, txn) -> manager.iterator(this, txn));
    }

    @Override
    public @NotNull WByteList inject(byte value) {
        // The revision is computed before the change and set only after o_run returns, so a
        // throwing change leaves the revision as it was.
        int nextRevision = calcNextRevision();
        o_run(() -> _inject(value), (manager, txn) -> manager.inject(this, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public @NotNull WByteList inject(byte[] array, int offset, int length) {
        int nextRevision = calcNextRevision();
        o_run(() -> _inject(array, offset, length), (manager, txn) -> manager.inject(this, array, offset, length, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public @NotNull WByteList replaceAt(int index, byte value) {
        int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, value), (manager, txn) -> manager.replaceAt(this, index, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public @NotNull WByteList replaceAt(int index, byte[] array, int offset, int length) {
        int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, array, offset, length), (manager, txn) -> manager.replaceAt(this, index, array, offset, length, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public WByteList clear() {
        // An empty list is left untouched. Otherwise the current revision is recorded and checked
        // in finally, so the check runs even when o_run throws.
        if (size() > 0) {
            int revision = revision();
            try {
                o_run(this::_clear, (manager, txn) -> manager.clear(this, txn));
            } finally {
                checkForConcurrentModification(revision);
            }
        }
        return this;
    }

    @Override
    public WByteList trim() {
        int nextRevision = calcNextRevision();
        o_run(this::_trim, (manager, txn) -> manager.trim(this, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public void forEach(@NotNull ByteConsumer action) {
        // The revision is captured before delegating to the interface default and checked in
        // finally, so a change made during the walk is caught even if the action throws.
        int revision = revision();
        try {
            WByteList.super.forEach(action);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean anyMatch(@NotNull BytePredicate predicate) {
        int revision = revision();
        try {
            return WByteList.super.anyMatch(predicate);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean noneMatch(@NotNull BytePredicate predicate) {
        int revision = revision();
        try {
            return WByteList.super.noneMatch(predicate);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean allMatch(@NotNull BytePredicate predicate) {
        int revision = revision();
        try {
            return WByteList.super.allMatch(predicate);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public int _size() {
        return count;
    }

    @Override
    public byte _get(int index) {
        Checks.checkIndex(index, count);
        return array[index];
    }

    @Override
    public byte @NotNull [] _toArray() {
        // Copies only the used prefix, so the caller never sees spare capacity and cannot change
        // the list through the result.
        return Arrays.copyOf(array, count);
    }

    @Override
    public void _inject(byte value) {
        // count is raised before growing. With count 10 and length 10, index is 10,
        // ensureCapacity(11) grows the array, and the value lands at slot 10.
        int index = count++;
        ensureCapacity(index + 1)[index] = value;
    }

    @Override
    public void _inject(byte[] array, int offset, int length) {
        // The source range is validated before count or the buffer change, so a bad range leaves
        // the list as it was.
        Checks.checkRange(offset, length, array.length);

        int index = this.count;
        // The parameter shadows the field; the copy targets the array returned by ensureCapacity,
        // which may be a new buffer.
        System.arraycopy(array, offset, ensureCapacity(index + length), index, length);
        this.count += length;
    }

    @Override
    public void _replaceAt(int index, byte value) {
        Checks.checkIndex(index, count);
        array[index] = value;
    }

    @Override
    public void _replaceAt(int index, byte[] array, int offset, int length) {
        Checks.checkRange(offset, length, array.length);
        // The target range is checked against count, not capacity, so a replacement cannot extend
        // the list into spare slots.
        Checks.checkRange(index, length, count);
        System.arraycopy(array, offset, this.array, index, length);
    }

    @Override
    public @NotNull ByteIterator _iterator() {
        return new WByteListIterator();
    }

    @Override
    public void _clear() {
        // Only the count is reset; the old bytes stay in the buffer as spare capacity and are
        // overwritten by later injects.
        count = 0;
    }

    @Override
    public void _trim() {
        // Copies only when spare capacity exists; afterwards array.length equals count, so the
        // next inject must grow the buffer.
        if (count < array.length) {
            array = Arrays.copyOf(array, count);
        }
    }

    @Override
    public void _reset(ObjectbasedByteList<WByteList> model) {
        WByteListImpl list = (WByteListImpl) model;
        // The model's used bytes are copied rather than shared, so later changes to one list do
        // not reach the other. A model of another class fails the cast.
        array = Arrays.copyOf(list.array, list.count);
        count = list.count;
    }

    @Override
    public ObjectbasedByteList<WByteList> _clone(boolean includeValue) {
        if (includeValue) {
            // The clone gets a copy of the whole buffer, spare slots included, plus the same count
            // and revision. Without the value it is an empty list with zero capacity.
            WByteListImpl clone = new WByteListImpl(array.clone(), count);
            clone._setRevision(_revision());
            return clone;
        } else {
            return new WByteListImpl(new byte[0]);
        }
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    private byte[] ensureCapacity(int minCapacity) {
        // Returns the current buffer when it is large enough, so callers can write into the result
        // directly. Otherwise the field is replaced by a larger copy that keeps the existing
        // bytes.
        if (minCapacity <= array.length) return array;

        int newCapacity = InternalListSugar.newCapacity(array.length, minCapacity);
        return array = Arrays.copyOf(array, newCapacity);
    }

    private final class WByteListIterator implements ByteIterator {
        private int index;
        /**
         * Captured once when the iterator is made; every hasNext, and so every next, compares it
         * with the list's current revision.
         */
        private final int expectedRevision = _revision();

        @Override
        public boolean hasNext() {
            try {
                _checkForConcurrentModification(expectedRevision);
                // Compares with the live count, so a clear without a revision change would end
                // iteration early rather than fail.
                return index != count;
            } catch (NoSuchElementException ex) {
                throw passThrough(ex);
            }
        }

        @Override
        public byte next() {
            try {
                // passThrough returns the same exception object, so it is rethrown unchanged.
                if (!hasNext()) throw new NoSuchElementException();
            } catch (NoSuchElementException ex) {
                throw passThrough(ex);
            }
            // _get checks index against count again before reading, then the cursor advances.
            return _get(index++);
        }

        private static NoSuchElementException passThrough(NoSuchElementException ex) {
            return ex;
        }
    }

    @Override
    public ByteListChangeManager o_changeManager(Objectbase objectbase) {
        return objectbase.byteListChangeManager();
    }

    @Override
    public String toString() {
        return IterableSugar.toString(this);
    }

    @Override
    public int hashCode0() {
        // Hashing and equality both go through InternalListSugar, so they stay consistent with
        // each other.
        return InternalListSugar.hashCode(this);
    }

    @Override
    public boolean equals0(@NotNull Object o) {
        return InternalListSugar.equals(this, o);
    }
}
