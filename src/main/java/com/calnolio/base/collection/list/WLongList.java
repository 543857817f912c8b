/*
 * Adds writable list methods to the read contract; every factory here returns a new WLongListImpl,
 * built from nothing, a size, an array or an iterable.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.list._internal._long.WLongListImpl;
import com.calnolio.base.collection.list._internal._long.WLongListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface WLongList extends WLongListMethods<WLongList>, RLongList {
    BeamInfo<WLongList> BEAM_INFO = BeamInfo.ofExported(WLongList.class, 779, 37);

    static WLongList of() {
        return new WLongListImpl(0);
    }

    static WLongList of(long ... elements) {
        // Cloning means the list is never handed the caller's own array, so later writes to that
        // array cannot reach it.
        return new WLongListImpl(elements.clone());
    }

    static WLongList ofSize(int size) {
        return new WLongListImpl(size);
    }

    static WLongList of(LongIterable elements) {
        return new WLongListImpl(elements.toArray());
    }
}
