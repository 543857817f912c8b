/*
 * Read-side double list type: it adds BCollection to the inherited double list methods and
 * redeclares equals and hashCode, which implementing classes must define.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.list._internal._double.RDoubleListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface RDoubleList extends RDoubleListMethods, BCollection {
    static BeamInfo<RDoubleList> BEAM_INFO = BeamInfo.ofInterface(RDoubleList.class);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
