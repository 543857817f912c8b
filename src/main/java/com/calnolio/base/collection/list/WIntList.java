/*
 * Writable int list type whose static factories build WIntListImpl instances from nothing, a size,
 * an array or an iterable.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.IntIterable;
import com.calnolio.base.collection.list._internal._int.WIntListImpl;
import com.calnolio.base.collection.list._internal._int.WIntListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface WIntList extends WIntListMethods<WIntList>, RIntList {
    BeamInfo<WIntList> BEAM_INFO = BeamInfo.ofExported(WIntList.class, 779, 35);

    static WIntList of() {
        return new WIntListImpl(0);
    }

    static WIntList of(int ... elements) {
        // The varargs array is cloned, so later writes to the caller's array do not change the
        // list.
        return new WIntListImpl(elements.clone());
    }

    static WIntList ofSize(int size) {
        return new WIntListImpl(size);
    }

    static WIntList of(IntIterable elements) {
        // The iterable's elements are taken through toArray when the list is built.
        return new WIntListImpl(elements.toArray());
    }
}
