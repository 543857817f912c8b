package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterable;

import java.util.NoSuchElementException;

/**
 * Reading methods of a {@code RIntList}.
 */
public interface RIntListMethods extends IntIterable {

    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    int get(int index);

    /**
     * @throws NoSuchElementException if the list is empty
     */
    default int last() {
        final int size = size();
        if (size == 0) {
            throw new NoSuchElementException("list is empty");
        }
        return get(size - 1);
    }
}
