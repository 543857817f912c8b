package com.calnolio.base.collection;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;

/**
 * Common interface of all beamables in collections.
 */
public interface BCollection extends RCollection, Beamable {

    BeamInfo<BCollection> BEAM_INFO = BeamInfo.ofInterface(BCollection.class);

}
