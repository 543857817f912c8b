package com.calnolio.base.collection.iterate;

/**
 * Iterator over primitive int elements, without boxing.
 */
public interface IntIterator {

    /** @return {@code true} if the iteration has more elements */
    boolean hasNext();

    /**
     * @return the next element
     * @throws java.util.NoSuchElementException if the iteration has no more elements
     */
    int next();
}
