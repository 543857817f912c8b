/*
 * Combines the read-only solo contract with WCollection and holds a BeamInfo constant.
 */
package com.calnolio.base.collection.solo;

import com.calnolio.base.collection.WCollection;
import com.calnolio.base.scotty.BeamInfo;

public interface WSolo extends RSolo, WCollection {

    BeamInfo<WSolo> BEAM_INFO = BeamInfo.ofInterface(WSolo.class);

}
