/*
 * Supplies the shared behaviour of the boolean list variants in this package. Text form, hashing
 * and equality are handed to common iterable and list helpers, and emptiness is worked out from
 * size(). Subclasses therefore provide only size, element access, iteration and their
 * serialization id. These methods are final, so no subclass can change how it compares or prints.
 */
package com.calnolio.base.collection.list._internal._boolean;

import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;

import java.io.IOException;

public abstract class AbstractRBooleanList extends PersistentBeamableValue
    implements RBooleanList {
    public static final BeamInfo<AbstractRBooleanList> BEAM_INFO = BeamInfo.ofAbstract(AbstractRBooleanList.class, 779, 4783);

    /**
     * Package-private constructors mean only classes in this package can subclass it.
     */
    AbstractRBooleanList() {}

    /**
     * Used when restoring from a stream; the reader goes straight to the persistent base.
     */
    AbstractRBooleanList(BeamableObjectReader reader) throws IOException {
        super(reader);
    }

    /**
     * No transient state exists, so nothing is rebuilt here.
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

    /**
     * isEmpty and isPresent are exact opposites, both taken from size().
     */
    @Override
    public final boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public final boolean isPresent() {
        return size() > 0;
    }
}
