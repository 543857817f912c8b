/*
 * Immutable int list backed directly by an int array of two or more elements. Reads go straight to
 * the array, toArray hands out a copy, and writeList beams the whole array.
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate._internal._iterator._int.ArrayIntIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ArrayIIntList extends AbstractRIntList implements IIntList {

    public static final BeamInfo<ArrayIIntList> BEAM_INFO = BeamInfo.ofInternal(ArrayIIntList.class, IIntList.BEAM_INFO, 779, 4708);

    /**
     * Held by reference, not copied; IntListTrojan.array returns this same array to its callers.
     */
    final int[] array;

    ArrayIIntList(int @NotNull [] array) {
        // IntListTrojan builds lengths 0 and 1 as EmptyIIntList and SingletonIIntList, so this
        // class only receives two or more elements.
        assert array.length > 1;
        this.array = array;
    }

    static void writeList(ArrayIIntList list, ValueWriter writer) throws IOException {
        writer.writeIntArray(list.array, list.array.length);
    }

    @Override public int size() {
        return array.length;
    }

    @Override public int get(int index) {
        // An index outside 0..size-1 throws the array's own ArrayIndexOutOfBoundsException.
        return array[index];
    }

    @Override public int[] toArray() {
        return array.clone();
    }

    @Override public @NotNull IntIterator iterator() {
        return new ArrayIntIterator(array);
    }

    @Override public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
