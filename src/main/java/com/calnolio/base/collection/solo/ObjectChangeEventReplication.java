/*
 * Turns a replicated object change event back into an ObjectChangeEvent<E>, extending the
 * ChangeEventReplication contract.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

/**
 * Replication of an ObjectChangeEvent, restorable against its collection.
 */
public interface ObjectChangeEventReplication<E> extends ChangeEventReplication {
    /**
     * Declared on the raw type, because a class literal cannot carry E.
     */
    BeamInfo<ObjectChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(ObjectChangeEventReplication.class, 779, 68);

    ObjectChangeEvent<E> restore(RObject<E> collection);
}
