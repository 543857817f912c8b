/*
 * Byte iterator with no elements, shared as one enum constant: hasNext is always false and next
 * always throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._byte;

import com.calnolio.base.collection.iterate.ByteIterator;

import java.util.NoSuchElementException;

public enum EmptyByteIterator implements ByteIterator {

    INSTANCE;

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public byte next() {
        throw new NoSuchElementException();
    }

}
