/*
 * Turns a replicated int change event back into an IntChangeEvent, extending the
 * ChangeEventReplication contract.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

/**
 * Replication of an IntChangeEvent, restorable against its collection.
 */
public interface IntChangeEventReplication extends ChangeEventReplication {
    BeamInfo<IntChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(IntChangeEventReplication.class, 779, 65);

    /**
     * The caller passes the RInt collection that the restored event is tied to.
     */
    IntChangeEvent restore(RInt collection);
}
