package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate.IntIterable;

/**
 * Reading methods of a {@code RIntList}.
 */
public interface RIntListMethods extends IntIterable {

    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    int get(int index);
}
