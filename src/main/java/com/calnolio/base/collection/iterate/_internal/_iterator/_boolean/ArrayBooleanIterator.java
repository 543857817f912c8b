/*
 * Walks a boolean array from first to last, returning each element once through a cursor that only
 * moves forward; the array is stored without copying, so later writes to it show through.
 */
package com.calnolio.base.collection.iterate._internal._iterator._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class ArrayBooleanIterator implements BooleanIterator {

    @NotNull
    private final boolean[] values;

    /**
     * Position of the next element to return; starts at 0 and equals values.length once every
     * element has been read.
     */
    private int index;

    public ArrayBooleanIterator(@NotNull final boolean[] values) {
        this.values = values;
    }

    @Override
    public boolean hasNext() {
        return index < values.length;
    }

    @Override
    public boolean next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return values[index++];
    }

}
