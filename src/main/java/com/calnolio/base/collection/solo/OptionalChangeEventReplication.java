/*
 * Defines a restore step that turns an ROptional<E> source into an OptionalChangeEvent<E>, and
 * registers this type through BeamInfo.ofExported.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

public interface OptionalChangeEventReplication<E> extends ChangeEventReplication {
    @SuppressWarnings("rawtypes")
    BeamInfo<OptionalChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(OptionalChangeEventReplication.class,
            779,
            69);

    OptionalChangeEvent<E> restore(ROptional<E> source);
}
