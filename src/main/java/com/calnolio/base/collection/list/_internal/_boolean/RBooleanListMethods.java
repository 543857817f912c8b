package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate.BooleanIterable;

/**
 * Reading methods of a {@code RBooleanList}.
 */
public interface RBooleanListMethods extends BooleanIterable {

    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    boolean get(int index);
}
