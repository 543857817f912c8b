/*
 * Immutable int list holding exactly one value. get accepts only index 0, toArray and writeList
 * each build a fresh one-element array, and the iterator yields the value once before it is
 * exhausted.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

final class SingletonIIntList extends AbstractRIntList implements IIntList {

    /**
     * Internal registration under item 4710, which _ScottysAgent maps back to this class and its
     * writeList.
     */
    public static final BeamInfo<SingletonIIntList> BEAM_INFO = BeamInfo.ofInternal(SingletonIIntList.class, IIntList.BEAM_INFO, 779, 4710);

    private final int value;

    SingletonIIntList(int value) {
        this.value = value;
    }

    @NoSuperJava static void writeList(SingletonIIntList list, ValueWriter writer) throws IOException {
        // The list keeps its value as a plain field, so each write builds a new one-element array
        // for writeIntArray.
        writer.writeIntArray(new int[] {list.value}, 1);
    }

    @Override public int size() {
        return 1;
    }

    /**
     * Index 0 returns the value; any other index, negative or too large, falls through to an
     * IndexOutOfBoundsException that carries the index.
     */
    @Override public int get(int index) {
        try {
            if (index == 0) {
                return value;
            }
        } catch (IndexOutOfBoundsException e) {
            throw rethrow(e);
        }
        throw new IndexOutOfBoundsException(index);
    }

    @Override public int[] toArray() {
        return new int[] {value};
    }

    @Override public @NotNull IntIterator iterator() {
        return new IntIterator() {

            // Starts at 0 and becomes 1 after the single call to next(), which ends the iteration.
            private int index;

            @Override public boolean hasNext() {
                try {
                    return index == 0;
                } catch (NoSuchElementException e) {
                    throw rethrow(e);
                }
            }

            @Override public int next() {
                try {
                    // A second call to next() finds hasNext false and throws
                    // NoSuchElementException, as the Iterator contract requires.
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                } catch (NoSuchElementException e) {
                    throw rethrow(e);
                }
                ++index;
                return value;
            }

            // Returns the same exception unchanged, so a call site can write throw rethrow(e).
            private static NoSuchElementException rethrow(NoSuchElementException e) {
                return e;
            }
        };
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Returns the exception unchanged, so get can write throw rethrow(e).
     */
    private static IndexOutOfBoundsException rethrow(IndexOutOfBoundsException e) {
        return e;
    }
}
