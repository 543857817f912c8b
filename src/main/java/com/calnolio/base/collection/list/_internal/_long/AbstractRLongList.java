/*
 * Common base of the immutable long lists in this package. It passes the reader to
 * PersistentBeamableValue when a list is read back, and it routes toString, hashCode and equals to
 * shared helpers that work only through the RLongList contract. Concrete subclasses therefore
 * supply only element access, toArray, an iterator and their beam id.
 */
package com.calnolio.base.collection.list._internal._long;

import com.calnolio.base.collection.iterate._internal._iterable.IterableSugar;
import com.calnolio.base.collection.list.RLongList;
import com.calnolio.base.collection.list._internal._object.InternalListSugar;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;

import java.io.IOException;

@SuppressWarnings("RedundantSuppression")
public abstract class AbstractRLongList extends PersistentBeamableValue implements RLongList {

	public static final BeamInfo<AbstractRLongList> BEAM_INFO = BeamInfo.ofAbstract(AbstractRLongList.class, 779, 4787);


	/**
	 * Both constructors are package-private, so only classes in this package can extend the base.
	 */
	AbstractRLongList() {
	}

	AbstractRLongList(BeamableObjectReader reader) throws IOException {
		super(reader);
	}


	/**
	 * Empty and final, because the lists keep no derived state that must be rebuilt after reading.
	 */
	@Override
	public final void o_initTransientContent() {
	}

    @Override
    public final String toString() {
		return IterableSugar.toString(this);
    }

    /**
     * Final, like equals and toString, so every variant shares one definition and equals stays
     * consistent with hashCode across list shapes.
     */
    @Override
    public final int hashCode() {
		return InternalListSugar.hashCode(this);
    }

    @Override
    public final boolean equals(Object o) {
		return InternalListSugar.equals(this, o);
    }


    /**
     * Both checks derive from size(); for example, a singleton's size of 1 gives false here and
     * true in isPresent.
     */
    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean isPresent() {
        return size() > 0;
    }

}
