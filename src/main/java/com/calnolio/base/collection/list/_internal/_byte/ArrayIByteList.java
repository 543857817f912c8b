/*
 * Backs a byte list of two or more elements with a plain array, which it reads directly for size,
 * indexed access and iteration. The array is taken by reference, so whoever builds the list must
 * not change it afterwards. toArray hands out a clone so that callers cannot change the stored
 * bytes, and $write persists the full array through the beam writer.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.iterate._internal._iterator._byte.ArrayByteIterator;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class ArrayIByteList extends AbstractIByteList implements IByteList {

    public static final BeamInfo<ArrayIByteList> BEAM_INFO = BeamInfo.ofInternal(ArrayIByteList.class, IByteList.BEAM_INFO, 779, 4700);

    /**
     * Package-visible so that ByteListTrojan.array can return it without a copy.
     */
    final byte[] array;

    ArrayIByteList(byte @NotNull [] array) {
        // Lengths 0 and 1 belong to EmptyIByteList and SingletonIByteList; the assert checks that
        // callers kept to that split.
        assert (array.length > 1);
        this.array = array;
    }

    @NoSuperJava
    static void $write(ArrayIByteList list, ValueWriter writer) throws IOException {
        writer.writeByteArray(list.array, list.array.length);
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public byte get(int index) {
        // An out-of-range index fails through the array's own ArrayIndexOutOfBoundsException,
        // which is a subclass of IndexOutOfBoundsException.
        return array[index];
    }

    @Override
    public byte[] toArray() {
        return array.clone();
    }

    @Override
    public @NotNull ByteIterator iterator() {
        return new ArrayByteIterator(array);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
