/*
 * Keeps a growable list of primitive booleans in an array plus a logical size, where slots at or
 * past the size are spare capacity. Each public operation hands two alternatives to o_get,
 * o_getAsInt or o_run: the matching underscore method, which works on the local array, or a call
 * to a BooleanListChangeManager with a transaction. Mutators compute the next revision first and
 * store it only after o_run returns. Read-only bulk operations and the iterator record a revision
 * and check it afterwards or on each step. Serialization writes only the live elements, and the
 * reader constructor rebuilds a list whose size equals the array length.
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

/**
 * A growable list of primitive {@code boolean}s.
 */
@SuppressWarnings("MethodOverloadsMethodOfSuperclass")
public final class WBooleanListImpl extends BeamableCollection<BooleanListChangeManager>
        implements WBooleanList, ObjectbasedBooleanList<WBooleanList> {

    public static final BeamInfo<WBooleanListImpl> BEAM_INFO = BeamInfo.ofInternal(WBooleanListImpl.class,
            WBooleanList.BEAM_INFO, 779, 4699);
    /**
     * Capacity may exceed size; after _clear the old values stay in the array but are hidden
     * because every read is bounded by size.
     */
    public boolean[] array;
    private int size;

    /**
     * Uses the given array as is, with every slot counted as content, so the caller and the list
     * share the same array.
     */
    public WBooleanListImpl(boolean[] array) {
        this.array = array;
        size = array.length;
    }

    /**
     * The argument is the starting logical size, not a capacity: new WBooleanListImpl(3) yields a
     * 10-slot array and three false elements, and new WBooleanListImpl(0) is empty with room for
     * 10.
     */
    public WBooleanListImpl(int size) {
        this(new boolean[Numerics.maxOf(10, size)], size);
    }

    private WBooleanListImpl(boolean[] array, int size) {
        // Checked only when assertions are enabled.
        assert size <= array.length;
        this.array = array;
        this.size = size;
    }

    @NoSuperJava
    public WBooleanListImpl(BeamableObjectReader reader) throws IOException {
        super(reader);
        // The size is set to the array length because write stores only the live elements.
        array = reader.position("value").readBooleanArray();
        size = array.length;
    }

    @NoSuperJava
    static void write(WBooleanListImpl impl, ValueWriter writer) throws IOException {
        BeamableCollection.$write(impl, writer);
        // toArray copies just the first size elements, so spare capacity is never written out.
        boolean[] value = impl.toArray();
        writer.writeBooleanArray(value, value.length);
    }

    @Override
    public void o_initTransientContent() {
    }

    @Override
    public int size() {
        return o_getAsInt(this::_size, (manager, txn) -> manager.size(this, txn));
    }

    @Override
    public boolean get(int index) {
        // The index is checked against size() before dispatch, and _get checks it again against
        // the local size field.
        Checks.checkIndex(index, size());

        return o_getAsBoolean(() -> _get(index), (manager, txn) -> manager.get(this, index, txn));
    }

    @Override
    public boolean[] toArray() {
        return o_get(this::_toArray, (manager, txn) -> manager.toArray(this, txn));
    }

    @NotNull
    @Override
    public BooleanIterator iterator() {
        return o_get(this::_iterator, (manager, txn) -> manager.iterator(this, txn));
    }

    @NotNull
    @Override
    public WBooleanList inject(boolean value) {
        // If o_run throws, o_setRevision is skipped and the stored revision stays unchanged.
        final int nextRevision = calcNextRevision();
        o_run(() -> _inject(value), (manager, txn) -> manager.inject(this, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @NotNull
    @Override
    public WBooleanList inject(boolean @NotNull [] values, int offset, int length) {
        final int nextRevision = calcNextRevision();
        o_run(() -> _inject(values, offset, length), (manager, txn) -> manager.inject(this, values, offset, length,
                txn));
        o_setRevision(nextRevision);
        return this;
    }

    @NotNull
    @Override
    public WBooleanList replaceAt(int index, boolean value) {
        final int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, value), (manager, txn) -> manager.replaceAt(this, index, value, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @NotNull
    @Override
    public WBooleanList replaceAt(int index, boolean @NotNull [] values, int offset, int length) {
        final int nextRevision = calcNextRevision();
        o_run(() -> _replaceAt(index, values, offset, length), (manager, txn) -> manager.replaceAt(this, index,
                values, offset, length, txn));
        o_setRevision(nextRevision);
        return this;
    }


    @Override
    public WBooleanList clear() {
        // An empty list is left untouched and no revision check runs.
        if (size() > 0) {
            final int revision = revision();
            try {
                o_run(this::_clear, (manager, txn) -> manager.clear(this, txn));
            } finally {
                // In finally, so the revision read before clearing is checked even when o_run
                // throws.
                checkForConcurrentModification(revision);
            }
        }
        return this;
    }

    @Override
    public WBooleanList trim() {
        final int nextRevision = calcNextRevision();
        o_run(this::_trim, (manager, txn) -> manager.trim(this, txn));
        o_setRevision(nextRevision);
        return this;
    }

    @Override
    public void forEach(@NotNull BooleanConsumer action) {
        // The interface default does the iteration; the revision check catches changes made while
        // it ran, such as by the action itself.
        final int revision = revision();
        try {
            WBooleanList.super.forEach(action);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean anyMatch(@NotNull BooleanPredicate filter) {
        final int revision = revision();
        try {
            return WBooleanList.super.anyMatch(filter);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean noneMatch(@NotNull BooleanPredicate filter) {
        final int revision = revision();
        try {
            return WBooleanList.super.noneMatch(filter);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public boolean allMatch(@NotNull BooleanPredicate filter) {
        final int revision = revision();
        try {
            return WBooleanList.super.allMatch(filter);
        } finally {
            checkForConcurrentModification(revision);
        }
    }

    @Override
    public int _size() {
        return size;
    }

    @Override
    public boolean _get(int index) {
        Checks.checkIndex(index, size);
        return array[index];
    }

    @Override
    public boolean @NotNull [] _toArray() {
        return Arrays.copyOf(array, size);
    }

    @Override
    public void _inject(boolean value) {
        // The old size is the slot to write: with size 10 and capacity 10, index is 10,
        // ensureCapacity(11) grows the array, slot 10 is set and size becomes 11.
        int index = size++;
        ensureCapacity(index + 1)[index] = value;
    }

    @Override
    public void _inject(boolean @NotNull [] values, int offset, int length) {
        // Checks that offset and length fit inside values before anything is copied or grown.
        Checks.checkRange(offset, length, values.length);
        int _size = this.size;
        // Example: size 4, offset 1, length 3 copies values[1..3] into slots 4 to 6, then size
        // becomes 7.
        System.arraycopy(values, offset, ensureCapacity(_size + length), _size, length);
        this.size += length;
    }

    @Override
    public void _replaceAt(int index, boolean value) {
        Checks.checkIndex(index, size);
        array[index] = value;
    }

    @Override
    public void _replaceAt(int index, boolean @NotNull [] values, int offset, int length) {
        Checks.checkRange(offset, length, values.length);
        // The target range must lie inside the current size, so this method never grows the list:
        // size 5, index 3, length 2 is allowed, and length 3 is not.
        Checks.checkRange(index, length, size);
        System.arraycopy(values, offset, array, index, length);
    }

    @Override
    @NotNull
    public BooleanIterator _iterator() {
        return new ElementIterator();
    }

    @Override
    public void _clear() {
        // The array is kept, so later injects reuse its capacity.
        size = 0;
    }

    @Override
    public void _trim() {
        // Shrinks capacity to size, for example from 10 slots to 3; the next inject grows the
        // array again through ensureCapacity.
        if (size < array.length) {
            array = Arrays.copyOf(array, size);
        }
    }

    @Override
    public void _reset(ObjectbasedBooleanList list) {
        WBooleanListImpl other = (WBooleanListImpl) list;
        // Copies only the other list's live elements, so capacity equals size afterwards.
        array = Arrays.copyOf(other.array, other.size);
        size = other.size;
    }

    @Override
    public ObjectbasedBooleanList<WBooleanList> _clone(boolean withRevision) {
        // With a revision the clone copies the whole array, including spare slots, and the
        // revision; without one it is a new empty list with capacity 10 and none of this list's
        // content.
        if (withRevision) {
            WBooleanListImpl impl = new WBooleanListImpl(array.clone(), size);
            impl._setRevision(_revision());
            return impl;
        } else {
            return new WBooleanListImpl(0);
        }
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    @Override
    public BooleanListChangeManager o_changeManager(Objectbase objectbase) {
        // The change manager comes from the objectbase given by the caller.
        return objectbase.booleanListChangeManager();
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
    public boolean equals0(@NotNull Object other) {
        return InternalListSugar.equals(this, other);
    }

    private boolean[] ensureCapacity(final int minCapacity) {
        // Returns the current array when it is already large enough; otherwise the grown copy is
        // stored in the field and returned, so callers write straight into the array in use.
        if (minCapacity <= array.length) return array;
        return this.array = Arrays.copyOf(array, InternalListSugar.newCapacity(array.length, minCapacity));
    }

    /**
     * The revision is captured when the iterator is created and checked on every hasNext, which
     * next also calls.
     */
    private final class ElementIterator implements BooleanIterator {
        private final int revision = _revision();
        private int cursor;

        @Override
        public boolean hasNext() {
            _checkForConcurrentModification(revision);
            // Compares against the live size, so the end of iteration follows the list's current
            // size.
            return cursor != size;
        }

        @Override
        public boolean next() {
            if (!hasNext()) throw new NoSuchElementException();
            // _get checks the cursor against size again before reading the array.
            return _get(cursor++);
        }
    }
}
