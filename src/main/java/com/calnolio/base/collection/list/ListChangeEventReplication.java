package com.calnolio.base.collection.list;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

/**
 * Replicates a {@link ListChangeEvent}, so it can be transported over the wire.
 */
public interface ListChangeEventReplication<E> extends //
        ChangeEventReplication {


    BeamInfo<ListChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(ListChangeEventReplication.class, 779, 60);


    ListChangeEvent<E> restore(RList<E> source);
}
