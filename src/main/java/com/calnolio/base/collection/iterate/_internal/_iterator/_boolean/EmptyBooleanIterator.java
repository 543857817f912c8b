/*
 * Boolean iterator with no elements, shared as one enum constant: hasNext is always false and next
 * always throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;

import java.util.NoSuchElementException;

public enum EmptyBooleanIterator implements BooleanIterator {

    INSTANCE;

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean next() {
        throw new NoSuchElementException();
    }

}
