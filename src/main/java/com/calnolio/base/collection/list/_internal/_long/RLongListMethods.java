package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.iterate.LongIterable;

/**
 * Reading methods of a {@code RLongList}.
 */
public interface RLongListMethods extends LongIterable {

    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    long get(int index);
}
