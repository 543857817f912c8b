/*
 * Turns a replicated long change event back into a LongChangeEvent, extending the
 * ChangeEventReplication contract.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

/**
 * Replication of a LongChangeEvent, restorable against its collection.
 */
public interface LongChangeEventReplication extends ChangeEventReplication {
    BeamInfo<LongChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(LongChangeEventReplication.class, 779, 66);

    /**
     * The caller passes the RLong collection that the restored event refers to.
     */
    LongChangeEvent restore(RLong collection);
}
