/*
 * Exported bean form of a set change event; restore turns it back into a SetChangeEvent for a
 * given RSet.
 */
package com.calnolio.base.collection.set;

import com.calnolio.base.collection.ChangeEventReplication;
import com.calnolio.base.scotty.BeamInfo;

public interface SetChangeEventReplication<E> extends ChangeEventReplication {

	public static final BeamInfo<SetChangeEventReplication> BEAM_INFO = BeamInfo.ofExported(
			SetChangeEventReplication.class, 
			779, 
			61);


	public SetChangeEvent<E> restore(RSet<E> set);
	
}
