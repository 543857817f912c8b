/*
 * Yields a single byte once: consumed switches to true on the first next, so later hasNext calls
 * return false and next throws.
 */
package com.calnolio.base.collection.iterate._internal._iterator._byte;

import com.calnolio.base.collection.iterate.ByteIterator;

import java.util.NoSuchElementException;

public final class SingletonByteIterator implements ByteIterator {

    private final byte value;

    private boolean consumed;

    public SingletonByteIterator(final byte value) {
        this.value = value;
    }

    @Override
    public boolean hasNext() {
        return !consumed;
    }

    @Override
    public byte next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Set before returning so a second call to next fails the hasNext check.
        consumed = true;
        return value;
    }

}
