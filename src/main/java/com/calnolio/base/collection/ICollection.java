/*
 * Joins BCollection and ShallowlyImmutable into one interface type and exposes its BEAM_INFO,
 * built from the interface class.
 */
package com.calnolio.base.collection;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.superjava.ShallowlyImmutable;

/**
 * Common interface of all immutable collections.
 */
public interface ICollection extends BCollection, ShallowlyImmutable {

    BeamInfo<ICollection> BEAM_INFO = BeamInfo.ofInterface(ICollection.class);

}
