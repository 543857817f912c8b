/*
 * Produces an iterable's doubles from last to first, working on the array toArray returns at
 * construction and counting an index down from its last slot.
 */
package com.calnolio.base.collection.iterate._internal._iterator._double;

import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.iterate.DoubleIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class ReversedDoubleIterator implements DoubleIterator {

    @NotNull
    private final double[] values;

    /**
     * Index of the next element to return; -1 means exhausted, which is already the starting state
     * for an empty iterable.
     */
    private int index;

    public ReversedDoubleIterator(final DoubleIterable iterable) {
        values = iterable.toArray();
        index = values.length - 1;
    }

    @Override
    public boolean hasNext() {
        return index >= 0;
    }

    @Override
    public double next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return values[index--];
    }

}
