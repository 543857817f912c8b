package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate.ByteIterable;

/**
 * Reading methods of a {@code RByteList}.
 */
public interface RByteListMethods extends ByteIterable {

    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    byte get(int index);
}
