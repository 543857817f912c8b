/*
 * Declares the underscore-prefixed operations of a set, with CM fixed to SetChangeManager. These
 * cover membership, single and bulk insert and removal, size, clearing and iteration. Revision and
 * listener routing come from ObjectbasedCollection.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set._internal.WSetMethods;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedSet<THIS extends RSet<E>, E>
        extends ObjectbasedCollection<SetChangeManager>, WSetMethods<THIS, E> {

    boolean _contains(E element);

    void _inject(E element);

    /**
     * _present, _presentAll and _absent return a boolean, while _inject, _extract and _absentAll
     * return nothing.
     */
    boolean _present(E element);

    boolean _presentAll(ObjectIterable<? extends E> ln);

    void _extract(E element);

    boolean _absent(@NotNull E element);

    void _absentAll(ObjectIterable<? extends E> ln);

    int _size();

    void _clear();

    ObjectIterator<E> _iterator();

    ObjectbasedSet<?, ?> _clone(boolean keepListeners);


    @Override
    default void o_initTransientContent() {
        ObjectbaseTrojan.initTransientSetContentForObjectbase(this);
    }
}
