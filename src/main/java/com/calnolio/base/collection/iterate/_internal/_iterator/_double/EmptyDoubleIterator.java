/*
 * Double iterator with no elements, shared as one enum constant: hasNext is always false and next
 * always throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._double;

import com.calnolio.base.collection.iterate.DoubleIterator;

import java.util.NoSuchElementException;

public enum EmptyDoubleIterator implements DoubleIterator {

    INSTANCE;

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public double next() {
        throw new NoSuchElementException();
    }

}
