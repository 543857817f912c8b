/*
 * A growable list of bytes kept in an array plus a count of used slots, whose public methods pass
 * each operation to o_get, o_run or their typed variants together with two routes: a local
 * underscore method that works on the array directly, and a lambda that calls the matching
 * ByteListChangeManager method with a transaction. Mutators compute the next revision before
 * running and store it afterwards, while clear and the bulk traversals record the revision and
 * check it in a finally block. Serialization writes only the used portion, and reading sets the
 * count to the length of the array read back.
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

public final class WByteListImpl extends BeamableCollection<ByteListChangeManager>
                                 implements WByteList, ObjectbasedByteList<WByteList>
{
    public static final BeamInfo<WByteListImpl> BEAM_INFO =
            BeamInfo.ofInternal(WByteListImpl.class, WByteList.BEAM_INFO, 779, 4703);

    /**
     * Only the first count slots are elements; later slots are spare capacity and may still hold
     * bytes left over from before a clear.
     */
    public byte[] array;

    /**
     * Number of valid elements, always at most array.length, which grows through ensureCapacity.
     */
    private int count;

    /**
     * The given array is stored without copying, so the caller and this list share storage and
     * every slot counts as an element.
     */
    public WByteListImpl(byte @NotNull [] array) {
        this.array = array;
        this.count = array.length;
    }

    public WByteListImpl(int initialCapacity) {
        // The count is initialCapacity, not zero: new WByteListImpl(5) allocates ten slots and
        // already holds five zero bytes.
        this(new byte[Numerics.maxOf(10, initialCapacity)], initialCapacity);
    }

    private WByteListImpl(byte[] array, int count) {
        assert count <= array.length;
        this.array = array;
        this.count = count;
    }

    @NoSuperJava
    public WByteListImpl(@NotNull BeamableObjectReader reader) throws IOException {
        super(reader);
        // The list comes back with no spare capacity because the count is the array length.
        this.array = reader.position("value").readByteArray();
        this.count = array.length;
    }

    @NoSuperJava
    static void writeImpl(@NotNull WByteListImpl instance, @NotNull ValueWriter out) throws IOException {
        $write(instance, out);
        // toArray copies just the first count bytes, so spare capacity is never written and the
        // reading constructor gets exactly the elements.
        byte[] arr = instance.toArray();
        out.writeByteArray(arr, arr.length);
    }

    @Override
    public void o_initTransientContent() {
    }

    @Override
    public int size() {
        return o_getAsInt(this::_size, (m, tx) -> m.size(this, tx));
    }

    @Override
    public byte get(int idx) {
        // The index is checked against size(), which itself goes through o_getAsInt, before the
        // element is fetched.
        Checks.checkIndex(idx, size());
        return o_getAsByte(() -> _get(idx), (m, tx) -> m.get(this, idx, tx));
    }

    @Override
    public byte[] toArray() {
        return o_get(this::_toArray, (m, tx) -> m.toArray(this, tx));
    }

    @NotNull
    @Override
    public ByteIterator iterator() {
        return o_get(this::_iterator, (m, tx) -> m.iterator(this, tx));
    }

    // mutating methods

    @Override
    public @NotNull WByteList inject(byte value) {
        // The revision is computed before the change and applied only after o_run returns, so a
        // failing operation leaves the revision unchanged.
        int nextRevision = calcNextRevision();
        o_run(() -> _inject(value), (m, tx) -> m.inject(this, value, tx));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public @NotNull WByteList inject(byte @NotNull [] values, int fromIdx, int length) {
        int nextRevision = calcNextRevision();
        o_run(() -> _inject(values, fromIdx, length), (m, tx) -> m.inject(this, values, fromIdx, length, tx));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public @NotNull WByteList replaceAt(int idx, byte value) {
        int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(idx, value), (m, tx) -> m.replaceAt(this, idx, value, tx));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public @NotNull WByteList replaceAt(int idx, byte @NotNull [] values, int fromIdx, int length) {
        int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(idx, values, fromIdx, length), (m, tx) -> m.replaceAt(this, idx, values, fromIdx, length, tx));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public WByteList clear() {
        // An empty list skips the work entirely; otherwise the revision recorded beforehand is
        // checked afterwards, even if o_run throws.
        if (size() > 0) {
            final int revision = revision();
            try {
                o_run(this::_clear, (m, tx) -> m.clear(this, tx));
            } finally {
                checkForConcurrentModification(revision);
            }
        }
        return this;
    }

    @Override
    public WByteList trim() {
        int nextRevision = calcNextRevision();
        o_run(this::_trim, (m, tx) -> m.trim(this, tx));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public void forEach(@NotNull ByteConsumer action) {
        // The revision check in finally reports a change made while the action was running, for
        // example an action that injects into this list.
        final int revision = revision();
        try {
            WByteList.super.forEach(action);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean anyMatch(@NotNull BytePredicate predicate) {
        final int revision = revision();
        try {
            return WByteList.super.anyMatch(predicate);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean noneMatch(@NotNull BytePredicate predicate) {
        final int revision = revision();
        try {
            return WByteList.super.noneMatch(predicate);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean allMatch(@NotNull BytePredicate predicate) {
        final int revision = revision();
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
    public byte _get(int idx) {
        // Checking against count rather than array.length keeps spare slots out of reach.
        Checks.checkIndex(idx, count);
        return array[idx];
    }

    @Override
    public byte @NotNull [] _toArray() {
        return Arrays.copyOf(array, count);
    }

    @Override
    public void _inject(byte value) {
        array = ensureCapacity(count + 1);
        array[count++] = value;
    }

    @Override
    public void _inject(byte @NotNull [] values, int fromIdx, int length) {
        Checks.checkRange(fromIdx, length, values.length);

        // With count 3 and length 4, the capacity becomes at least 7, the bytes land in slots 3 to
        // 6 and the count becomes 7; the count is updated only after the copy.
        int oldEnd = count;
        array = ensureCapacity(oldEnd + length);
        System.arraycopy(values, fromIdx, array, oldEnd, length);
        count = oldEnd + length;
    }

    @Override
    public void _replaceAt(int idx, byte value) {
        Checks.checkIndex(idx, count);
        array[idx] = value;
    }

    @Override
    public void _replaceAt(int idx, byte @NotNull [] values, int fromIdx, int length) {
        Checks.checkRange(fromIdx, length, values.length);
        // The target range must lie inside the existing elements, so replacing can overwrite bytes
        // but never lengthen the list.
        Checks.checkRange(idx, length, count);

        System.arraycopy(values, fromIdx, this.array, idx, length);
    }

    @Override
    public @NotNull ByteIterator _iterator() {
        return new ByteElementIter();
    }

    @Override
    public void _clear() {
        // Only the count is reset; the array and its capacity are kept for reuse.
        count = 0;
    }

    @Override
    public void _trim() {
        // Shrinks the array to exactly count slots, so a cleared list ends up with an empty array.
        if (count < array.length) {
            array = Arrays.copyOf(array, count);
        }
    }

    @Override
    public void _reset(ObjectbasedByteList<WByteList> that) {
        WByteListImpl other = (WByteListImpl) that;
        // The copy takes only the other list's used slots, so this list's capacity afterwards
        // equals its count.
        this.array = Arrays.copyOf(other.array, other.count);
        this.count = other.count;
    }

    @Override
    public ObjectbasedByteList<WByteList> _clone(boolean snapshot) {
        // A snapshot copies the whole array with its count and revision, while a non-snapshot
        // clone is a fresh empty list.
        if (snapshot) {
            WByteListImpl clone = new WByteListImpl(array.clone(), count);
            clone._setRevision(_revision());
            return clone;
        }
        return new WByteListImpl(new byte[0]);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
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
        return InternalListSugar.hashCode(this);
    }

    @Override
    public boolean equals0(@NotNull Object that) {
        return InternalListSugar.equals(this, that);
    }

    private byte[] ensureCapacity(int minCapacity) {
        if (minCapacity <= array.length) {
            return array;
        }
        // The array is replaced by a larger copy whose size InternalListSugar.newCapacity derives
        // from the current length and the required minimum; the new array is both stored and
        // returned.
        return array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, minCapacity));
    }

    private final class ByteElementIter implements ByteIterator {
        private int cursor;       // index of next element to return
        /**
         * Captured when the iterator is created, so any later revision change is detected.
         */
        private final int expectedRevision = _revision();

        @Override
        public boolean hasNext() {
            // Each hasNext call checks the revision, and next relies on it, so a modification
            // after the iterator was created fails on the following call.
            _checkForConcurrentModification(expectedRevision);
            // Compared with the live count, which is only safe because the revision check above
            // has passed.
            return cursor != count;
        }

        @Override
        public byte next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            // _get reads the local array directly and re-checks the index against count.
            return _get(cursor++);
        }
    }

}
