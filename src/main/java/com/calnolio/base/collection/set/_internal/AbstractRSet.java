/*
 * Common base for the read-only set classes in this package. It fixes toString, hashCode and
 * equals to the InternalSetSugar rules, so every subclass compares and hashes by content alone. It
 * also routes transient-content setup to the objectbase.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;

public abstract class AbstractRSet<E> extends PersistentBeamableValue implements RSet<E> {
    public static final BeamInfo<AbstractRSet> BEAM_INFO = BeamInfo.ofAbstract(AbstractRSet.class, 779, 4789);

    /**
     * Package-private, so only classes in this package can extend it.
     */
    AbstractRSet() {}

    /**
     * Final, so every subclass prints in the same form; for example, a set of 1 and 2 prints as
     * "[1, 2]" in its iteration order.
     */
    @Override public final String toString() {
        return this.toString("[", ", ", "]");
    }

    @Override
    public final int hashCode() {
        return InternalSetSugar.hashCode(this);
    }

    @Override
    public final boolean equals(Object obj) {
        return InternalSetSugar.equals(this, obj);
    }

    @Override
    public void o_initTransientContent() {
        ObjectbaseTrojan.initTransientSetContentForObjectbase(this);
    }
}
