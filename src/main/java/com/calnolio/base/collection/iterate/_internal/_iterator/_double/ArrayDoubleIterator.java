/*
 * Returns each element of a double array in index order, once; the cursor only moves forward and
 * the array is held by reference.
 */
package com.calnolio.base.collection.iterate._internal._iterator._double;

import com.calnolio.base.collection.iterate.DoubleIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class ArrayDoubleIterator implements DoubleIterator {

    @NotNull
    private final double[] values;

    private int index;

    public ArrayDoubleIterator(@NotNull final double[] values) {
        this.values = values;
    }

    @Override
    public boolean hasNext() {
        return index < values.length;
    }

    @Override
    public double next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment reads the current slot and advances; for an array of length 2 the reads
        // are at 0 then 1, after which hasNext is false.
        return values[index++];
    }

}
