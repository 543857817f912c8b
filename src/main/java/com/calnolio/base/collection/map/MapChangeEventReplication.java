/*
 * Declares restore, which produces a MapChangeEvent for a given source map, and registers this
 * interface through an exported BeamInfo.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

public interface MapChangeEventReplication<K, V> extends ChangeEventReplication {

    // static access to the beam info

    BeamInfo<MapChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(MapChangeEventReplication.class, 779, 62);

    // replication implementation

    MapChangeEvent<K, V> restore(RMap<K, V> source);
}
