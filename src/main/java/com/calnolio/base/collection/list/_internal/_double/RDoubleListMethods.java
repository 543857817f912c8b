package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.iterate.DoubleIterable;

/**
 * Reading methods of a {@code RDoubleList}.
 */
public interface RDoubleListMethods extends DoubleIterable {

    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    double get(int index);
}
