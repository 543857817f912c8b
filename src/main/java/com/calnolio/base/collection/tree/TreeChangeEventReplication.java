/*
 * An exported, serializable form of a tree change event that rebuilds the event through restore
 * against a given source tree.
 */
package com.calnolio.base.collection.tree;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

public interface TreeChangeEventReplication<E> extends ChangeEventReplication {

    BeamInfo<TreeChangeEventReplication> BEAM_INFO
            = BeamInfo.ofExported(TreeChangeEventReplication.class, 779, 63);


    TreeChangeEvent<E> restore(RTree<E> source);
}
