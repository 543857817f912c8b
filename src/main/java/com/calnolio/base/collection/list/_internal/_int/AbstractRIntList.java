/*
 * Shared base for the int list variants in this package: it ties them to the persistent beamable
 * value machinery and routes hashCode, equals and toString to shared list helpers. Those three
 * methods are final, so every subclass keeps the same behaviour. isEmpty and isPresent are both
 * derived from size().
 */
package com.calnolio.base.collection.list._internal._int;

import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;

public abstract class AbstractRIntList extends PersistentBeamableValue implements RIntList {

    /**
     * Abstract registration under tribe 779, item 4786; _ScottysAgent maps this id back to this
     * class with PersistentBeamableValue as its superclass.
     */
    public static final BeamInfo<AbstractRIntList> BEAM_INFO = BeamInfo.ofAbstract(AbstractRIntList.class, 779, 4786);

    AbstractRIntList() {
    }

    /**
     * Reading constructor: it only hands the reader to the persistent base, since this class adds
     * no fields of its own.
     */
    @NoSuperJava AbstractRIntList(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

    /**
     * Final and empty, so no subclass can set up transient content of its own.
     */
    @Override public final void o_initTransientContent() {
        /* default implementation ignored */
    }

    @NoSuperJava @Override public final int hashCode() {
        return InternalListSugar.hashCode(this);
    }

    @NoSuperJava @Override public final boolean equals(Object other) {
        return InternalListSugar.equals(this, other);
    }

    @Override public final String toString() {
        return IterableSugar.toString(this);
    }

    /**
     * Both checks rest only on size(), so a subclass needs only to report its size correctly.
     */
    @Override public boolean isEmpty() {
        return size() == 0;
    }

    @Override public boolean isPresent() {
        return size() > 0;
    }
}
