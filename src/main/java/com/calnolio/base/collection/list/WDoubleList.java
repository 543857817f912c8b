/*
 * Writable double list type whose static factories build WDoubleListImpl instances from nothing, a
 * size, an array or an iterable.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.list._internal._double.WDoubleListImpl;
import com.calnolio.base.collection.list._internal._double.WDoubleListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface WDoubleList extends WDoubleListMethods<WDoubleList>, RDoubleList {
    BeamInfo<WDoubleList> BEAM_INFO = BeamInfo.ofExported(WDoubleList.class, 779, 39);

    static WDoubleList of() {
        return new WDoubleListImpl(0);
    }

    static WDoubleList of(double ... elements) {
        // The varargs array is cloned, so later writes to the caller's array do not reach the
        // list.
        return new WDoubleListImpl(elements.clone());
    }

    static WDoubleList ofSize(int size) {
        return new WDoubleListImpl(size);
    }

    static WDoubleList of(DoubleIterable elements) {
        // The iterable's elements are taken through toArray when the list is built.
        return new WDoubleListImpl(elements.toArray());
    }
}
