package com.calnolio.base.collection;

import com.calnolio.base.scotty.BeamInfo;

/**
 * For polymorphic and pure implementation.
 */
public interface WCollection extends BCollection {

    /**
     * Interface fields are implicitly public static final: one shared instance.
     */
    BeamInfo<WCollection> BEAM_INFO = BeamInfo.ofInterface(WCollection.class);

}
