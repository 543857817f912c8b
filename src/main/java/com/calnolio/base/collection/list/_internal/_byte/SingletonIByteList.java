/*
 * Holds a byte list of exactly one element in a field instead of an array. get answers only index
 * 0, and toArray builds a fresh one-element array on each call so that callers cannot alter the
 * stored value. The iterator moves a counter from 0 to 1, so it yields the value exactly once.
 * $write persists the list as a one-byte array with count 1, the same shape the array-backed
 * variant writes.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class SingletonIByteList extends AbstractIByteList implements IByteList {

    public static final BeamInfo<SingletonIByteList> BEAM_INFO = BeamInfo.ofInternal(SingletonIByteList.class, IByteList.BEAM_INFO, 779, 4702);

    private final byte value;

    SingletonIByteList(byte value) {
        this.value = value;
    }

    @NoSuperJava
    static void $write(SingletonIByteList list, ValueWriter writer) throws IOException {
        // A new array is built on each write, because the value lives in a field rather than in an
        // array.
        writer.writeByteArray(new byte[]{list.value}, 1);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public byte get(int index) {
        try {
            // Any other index, negative or larger, falls through to the IndexOutOfBoundsException
            // below, which carries that index.
            if (index == 0) return value;
        } catch (IndexOutOfBoundsException ex) {
            throw passThrough(ex);
        }
        throw new IndexOutOfBoundsException(index);
    }

    @Override
    public byte[] toArray() {
        return new byte[]{value};
    }

    @Override
    public @NotNull ByteIterator iterator() {
        return new ByteIterator() {

            // Starts at 0. The first next call raises it to 1, after which hasNext is false and
            // any further next call throws NoSuchElementException.
            private int index;

            @Override
            public boolean hasNext() {
                try {
                    return index == 0;
                } catch (NoSuchElementException ex) {
                    throw passThrough(ex);
                }
            }

            @Override
            public byte next() {
                try {
                    if (!hasNext()) throw new NoSuchElementException();
                } catch (NoSuchElementException ex) {
                    throw passThrough(ex);
                }
                index++;
                return value;
            }

            // Returns its argument unchanged, so the catch block rethrows the same exception
            // object.
            private static NoSuchElementException passThrough(NoSuchElementException ex) {
                return ex;
            }
        };
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    private static IndexOutOfBoundsException passThrough(IndexOutOfBoundsException ex) {
        return ex;
    }

}
