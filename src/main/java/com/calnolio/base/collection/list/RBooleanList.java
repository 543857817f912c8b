/*
 * Read-side boolean list type: it adds BCollection to the inherited boolean list methods and
 * redeclares equals and hashCode, so implementing classes must define both.
 */
package com.calnolio.base.collection.list;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.list._internal._boolean.RBooleanListMethods;
import com.calnolio.base.scotty.BeamInfo;

public interface RBooleanList extends RBooleanListMethods, BCollection {
    static BeamInfo<RBooleanList> BEAM_INFO = BeamInfo.ofInterface(RBooleanList.class);

    @Override
    boolean equals(Object obj);

    @Override
    int hashCode();
}
