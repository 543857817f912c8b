/*
 * Yields a single double once: consumed switches to true on the first next, after which hasNext is
 * false and next throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._double;

import com.calnolio.base.collection.iterate.DoubleIterator;

import java.util.NoSuchElementException;

public final class SingletonDoubleIterator implements DoubleIterator {

    private final double value;

    /**
     * Flips to true on the first next and is never reset, so the value is returned only once.
     */
    private boolean consumed;

    public SingletonDoubleIterator(final double value) {
        this.value = value;
    }

    @Override
    public boolean hasNext() {
        return !consumed;
    }

    @Override
    public double next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        consumed = true;
        return value;
    }

}
