/*
 * Zero-element list with one shared INSTANCE, which the factory returns whenever a count of zero
 * is asked for. It also holds the exported BeamInfo for the IDoubleList interface, and its own
 * internal BeamInfo names that as its parent.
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

public final class EmptyIDoubleList extends AbstractRDoubleList implements IDoubleList {
    /**
     * Exported BeamInfo for the IDoubleList interface; BEAM_INFO below is declared under it.
     */
    public static final BeamInfo<IDoubleList> BEAM_INFO_I_DOUBLE_LIST = BeamInfo.ofExported(IDoubleList.class, 779, 0x0026);
    public static final BeamInfo<EmptyIDoubleList> BEAM_INFO = BeamInfo.ofInternal(EmptyIDoubleList.class,
            BEAM_INFO_I_DOUBLE_LIST, 779, 0x1262);
    public static final EmptyIDoubleList INSTANCE = new EmptyIDoubleList();
    private static final double[] EMPTY_ARRAY = {};

    private EmptyIDoubleList() {
    }

    @NoSuperJava
    static void writeContent(EmptyIDoubleList _this, ValueWriter out) throws IOException {
        // Written through the same array call as the other lists, with a count of zero.
        out.writeDoubleArray(EMPTY_ARRAY, 0);
    }

    @Override
    public int size() {
        return 0;
    }

    @Override
    public double get(int index) {
        // Every index is out of range here, including 0.
        throw new IndexOutOfBoundsException("list is empty");
    }

    @Override
    public double[] toArray() {
        // Shared zero-length array; nothing can be stored in it, so no copy is made.
        return EMPTY_ARRAY;
    }

    @NotNull
    @Override
    public DoubleIterator iterator() {
        // Each call returns a new iterator whose hasNext() is always false and whose next() always
        // throws.
        return new DoubleIterator() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public double next() {
                throw new NoSuchElementException();
            }
        };
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
