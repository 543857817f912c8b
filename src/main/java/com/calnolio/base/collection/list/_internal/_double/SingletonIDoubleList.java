/*
 * One-element immutable list that keeps its value in a field instead of an array. DoubleListTrojan
 * creates it for a count of one. toArray and writeContent wrap the value in a new one-element
 * array. The iterator moves a cursor from 0 to 1 so that the value is returned exactly once.
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.list.IDoubleList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

final class SingletonIDoubleList extends AbstractRDoubleList implements IDoubleList {
    public static final BeamInfo<SingletonIDoubleList> BEAM_INFO = BeamInfo.ofInternal(SingletonIDoubleList.class,
            IDoubleList.BEAM_INFO, 779, 0x1263);
    private final double value;

    SingletonIDoubleList(double value) {
        this.value = value;
    }

    @NoSuperJava
    static void writeContent(SingletonIDoubleList _this, ValueWriter out) throws IOException {
        // Wraps the value so it goes through the same array call as the other lists, with a count
        // of 1.
        out.writeDoubleArray(new double[]{_this.value}, 1);
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public double get(int index) {
        try {
            // Only index 0 is valid; any other index, negative or larger, falls through to the
            // exception below, which carries the index.
            if (index == 0) {
                return value;
            }
        } catch (IndexOutOfBoundsException e) {
            throw passThrough(e);
        }
        throw new IndexOutOfBoundsException(index);
    }

    @Override
    public double[] toArray() {
        // A new array on every call, so callers may change it freely.
        return new double[]{value};
    }

    @NotNull
    @Override
    public DoubleIterator iterator() {
        return new DoubleIterator() {
            // Starts at 0 before the value is returned and becomes 1 after; it never goes higher
            // because next() throws first.
            private int cursor;

            @Override
            public boolean hasNext() {
                try {
                    return cursor == 0;
                } catch (NoSuchElementException e) {
                    throw passThrough(e);
                }
            }

            @Override
            public double next() {
                try {
                    // A second call to next() finds the cursor at 1 and throws
                    // NoSuchElementException without moving it.
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                } catch (NoSuchElementException e) {
                    throw passThrough(e);
                }
                cursor++;
                return value;
            }

            private static NoSuchElementException passThrough(NoSuchElementException e) {
                return e;
            }
        };
    }

    private static IndexOutOfBoundsException passThrough(IndexOutOfBoundsException e) {
        return e;
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
