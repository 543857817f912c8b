/*
 * Turns a replicated boolean change event back into a BooleanChangeEvent, adding that step to the
 * ChangeEventReplication contract.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

/**
 * Replication of a BooleanChangeEvent, restorable against its collection.
 */
public interface BooleanChangeEventReplication extends ChangeEventReplication {
    BeamInfo<BooleanChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(BooleanChangeEventReplication.class, 779,
            64);

    /**
     * The caller supplies the RBoolean collection that the restored event belongs to.
     */
    BooleanChangeEvent restore(RBoolean collection);
}
