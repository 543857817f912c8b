/*
 * Shared base of the immutable byte list variants in this package. It routes toString, hashCode
 * and equals to common list helpers, so every subclass prints and compares by content, and it
 * derives isEmpty and isPresent from the subclass's size(). It also holds the abstract beam
 * registration and the reader constructor used when an instance is read back.
 */
package com.calnolio.base.collection.list._internal._byte;

import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

public abstract class AbstractIByteList extends PersistentBeamableValue implements RByteList {

    public static final BeamInfo<AbstractIByteList> BEAM_INFO = BeamInfo.ofAbstract(AbstractIByteList.class, 779, 4784);

    AbstractIByteList() {
    }

    @NoSuperJava
    AbstractIByteList(BeamableObjectReader beamableObjectReader) throws IOException {
        super(beamableObjectReader);
    }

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
    public final boolean equals(Object o) {
        return InternalListSugar.equals(this, o);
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
