/*
 * Writable byte list type whose static factories build WByteListImpl instances from nothing, a
 * size, an array, an iterable or the rest of a byte tunnel.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.iterate.ByteIterable;
import com.calnolio.base.collection.list._internal._byte.WByteListImpl;
import com.calnolio.base.collection.list._internal._byte.WByteListMethods;
import com.calnolio.base.io.bytes.RByteTunnel;
import com.calnolio.base.scotty.BeamInfo;

import java.io.IOException;

public interface WByteList extends WByteListMethods<WByteList>, RByteList {
    BeamInfo<WByteList> BEAM_INFO = BeamInfo.ofExported(WByteList.class, 779, 33);

    static WByteList of() {
        return new WByteListImpl(0);
    }

    static WByteList of(byte ... elements) {
        // The varargs array is cloned, so later writes to the caller's array do not reach the
        // list.
        return new WByteListImpl(elements.clone());
    }

    static WByteList ofSize(int size) {
        return new WByteListImpl(size);
    }

    static WByteList of(ByteIterable elements) {
        return new WByteListImpl(elements.toArray());
    }

    static WByteList ofRemaining(RByteTunnel is) throws IOException {
        // Reads all remaining bytes of the tunnel into the new list; an IOException from the read
        // propagates and no list is created.
        return new WByteListImpl(is.readRemaining());
    }
}
