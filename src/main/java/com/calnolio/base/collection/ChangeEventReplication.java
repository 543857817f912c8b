/*
 * Marker interface with no methods of its own, combining DeeplyImmutableBeamable with a BEAM_INFO
 * descriptor built from this interface.
 */
package com.calnolio.base.collection;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.DeeplyImmutableBeamable;

/**
 * Extension point for synchronizing collections.
 */
public interface ChangeEventReplication extends DeeplyImmutableBeamable {

    BeamInfo<ChangeEventReplication> BEAM_INFO = BeamInfo.ofInterface(ChangeEventReplication.class);

}
