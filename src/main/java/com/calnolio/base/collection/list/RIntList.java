/*
 * Read-side int list type: it adds BCollection to the inherited int list methods and redeclares
 * equals and hashCode, which implementing classes must define.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.list._internal._int.RIntListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface RIntList extends RIntListMethods, BCollection {
    static BeamInfo<RIntList> BEAM_INFO = BeamInfo.ofInterface(RIntList.class);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
