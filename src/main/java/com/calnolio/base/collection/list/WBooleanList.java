/*
 * Writable boolean list type whose static factories build WBooleanListImpl instances from nothing,
 * a size, an array or an iterable.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.BooleanIterable;
import com.calnolio.base.collection.list._internal._boolean.WBooleanListImpl;
import com.calnolio.base.collection.list._internal._boolean.WBooleanListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface WBooleanList extends WBooleanListMethods<WBooleanList>, RBooleanList {
    BeamInfo<WBooleanList> BEAM_INFO = BeamInfo.ofExported(WBooleanList.class, 779, 31);

    static WBooleanList of() {
        return new WBooleanListImpl(0);
    }

    static WBooleanList of(boolean ... elements) {
        // The varargs array is cloned, so later writes to the caller's array do not reach the
        // list.
        return new WBooleanListImpl(elements.clone());
    }

    static WBooleanList ofSize(int size) {
        return new WBooleanListImpl(size);
    }

    static WBooleanList of(BooleanIterable elements) {
        // The iterable's elements are taken through toArray when the list is built.
        return new WBooleanListImpl(elements.toArray());
    }
}
