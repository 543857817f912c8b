/*
 * Abstract base for the immutable double lists in this package, which ties them into the beamable
 * persistence layer and declares its own abstract BeamInfo. Subclasses supply size, get, toArray,
 * iterator and beamId. toString, equals and hashCode are final and handed to shared helpers, so
 * every subclass formats and compares the same way. isEmpty and isPresent are both worked out from
 * size().
 */
package com.calnolio.base.collection.list._internal._double;

import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;

import java.io.IOException;

public abstract class AbstractRDoubleList extends PersistentBeamableValue implements RDoubleList {
    public static final BeamInfo<AbstractRDoubleList> BEAM_INFO = BeamInfo.ofAbstract(AbstractRDoubleList.class,
            779, 0x12B1);

    AbstractRDoubleList() {
    }

    /**
     * Used when a stored list is read back; the reader goes straight to the persistent base, since
     * this class has no fields of its own.
     */
    AbstractRDoubleList(BeamableObjectReader in) throws IOException {
        super(in);
    }

    /**
     * Final no-op, so no subclass can add work here.
     */
    @Override
    public final void o_initTransientContent() {
    }

    @Override
    public final String toString() {
        return IterableSugar.toString(this);
    }

    @Override
    public final int hashCode() {
        return InternalListSugar.hashCode(this);
    }

    @Override
    public final boolean equals(Object obj) {
        return InternalListSugar.equals(this, obj);
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean isPresent() {
        return size() > 0;
    }
}
