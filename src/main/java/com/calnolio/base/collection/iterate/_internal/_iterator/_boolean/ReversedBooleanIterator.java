/*
 * Returns the elements of an iterable from last to first by taking the array toArray gives at
 * construction and counting an index down to 0.
 */
package com.calnolio.base.collection.iterate._internal._iterator._boolean;

import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.iterate.BooleanIterator;

import java.util.NoSuchElementException;

public final class ReversedBooleanIterator implements BooleanIterator {

    private final boolean[] values;

    private int index;

    public ReversedBooleanIterator(final BooleanIterable iterable) {
        values = iterable.toArray();
        // Starts at the last slot; an empty iterable gives -1, so hasNext is false from the start.
        index = values.length - 1;
    }

    @Override
    public boolean hasNext() {
        return index >= 0;
    }

    @Override
    public boolean next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return values[index--];
    }

}
