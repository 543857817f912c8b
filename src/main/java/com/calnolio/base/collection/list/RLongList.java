/*
 * Defines the read-side contract for lists of long values, joining the long list methods with
 * BCollection and redeclaring equals and hashCode.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.list._internal._long.RLongListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface RLongList extends RLongListMethods, BCollection {
    static BeamInfo<RLongList> BEAM_INFO = BeamInfo.ofInterface(RLongList.class);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
