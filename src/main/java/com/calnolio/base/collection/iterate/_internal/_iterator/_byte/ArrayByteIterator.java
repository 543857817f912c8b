/*
 * Walks a byte array from first to last, returning each element once; the array is stored without
 * copying, so later writes to it show through.
 */
package com.calnolio.base.collection.iterate._internal._iterator._byte;

import com.calnolio.base.collection.iterate.ByteIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class ArrayByteIterator implements ByteIterator {

    @NotNull
    private final byte[] values;

    /**
     * Next position to read; starts at 0 and reaches values.length when the iteration is finished.
     */
    private int index;

    public ArrayByteIterator(@NotNull final byte[] values) {
        this.values = values;
    }

    @Override
    public boolean hasNext() {
        return index < values.length;
    }

    @Override
    public byte next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return values[index++];
    }

}
