/*
 * Iterates an iterable's bytes in reverse by taking the array from toArray once at construction
 * and walking an index from its end down to 0.
 */
package com.calnolio.base.collection.iterate._internal._iterator._byte;

import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.iterate.ByteIterator;

import java.util.NoSuchElementException;

public final class ReversedByteIterator implements ByteIterator {

    private final byte[] values;

    private int index;

    public ReversedByteIterator(final ByteIterable iterable) {
        values = iterable.toArray();
        index = values.length - 1;
    }

    @Override
    public boolean hasNext() {
        return index >= 0;
    }

    @Override
    public byte next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-decrement reads the current slot and moves left; with 3 elements the reads are at
        // 2, 1, 0, then -1 ends the iteration.
        return values[index--];
    }

}
