/*
 * Read-side byte list type: it adds BCollection to the inherited byte list methods and redeclares
 * equals and hashCode, which implementing classes must define.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.list._internal._byte.RByteListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface RByteList extends RByteListMethods, BCollection {
    static BeamInfo<RByteList> BEAM_INFO = BeamInfo.ofInterface(RByteList.class);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
