/*
 * Turns a replicated double change event back into a DoubleChangeEvent, extending the
 * ChangeEventReplication contract.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

/**
 * Replication of a DoubleChangeEvent, restorable against its collection.
 */
public interface DoubleChangeEventReplication extends ChangeEventReplication {
    BeamInfo<DoubleChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(DoubleChangeEventReplication.class, 779, 67);

    /**
     * The RDouble collection to attach the restored event to is supplied by the caller.
     */
    DoubleChangeEvent restore(RDouble collection);
}
