/*
 * Base for list values that are also persistent beamable values; toString, hashCode and equals are
 * final and delegate to InternalListSugar, so every subclass shares one text form and one equality
 * rule.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;

public abstract class AbstractRList<E> extends PersistentBeamableValue implements RList<E> {

    public static final BeamInfo<AbstractRList> BEAM_INFO = BeamInfo.ofAbstract(AbstractRList.class, 779, 4788);

    protected AbstractRList() {
    }

    @Override
    public final String toString() {
        // Square brackets and a comma separator are passed to the three-argument toString.
        return this.toString("[", ", ", "]");
    }

    @Override
    public final int hashCode() {
        return InternalListSugar.hashCode(this);
    }

    @Override
    public final boolean equals(Object o) {
        return InternalListSugar.equals(this, o);
    }

    @Override
    public void o_initTransientContent() {
        // Transient content setup is handed to ObjectbaseTrojan.
        ObjectbaseTrojan.initTransientListContentForObjectbase(this);
    }
}
