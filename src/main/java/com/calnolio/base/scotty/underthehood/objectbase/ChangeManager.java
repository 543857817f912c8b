/*
 * Common contract for every collection change manager, generic over the objectbased collection
 * type COLL, with each method taking the collection as self and a Txn. It covers a revision number
 * that can be read and set, the raw listener array, and paired inject and extract methods for four
 * listener kinds: will-change and changed consumers of ChangeEvent, invalidation listeners, and
 * listeners-changed listeners.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;

import java.util.function.Consumer;
import java.util.function.Predicate;

public interface ChangeManager<COLL extends ObjectbasedCollection<?>> {

    int revision(COLL self, Txn txn);

    void setRevision(COLL self, Txn txn, int revision);

    /**
     * Returns the listeners as a plain Object[]. MapChangeManager supplies a default that returns
     * an empty array.
     */
    Object[] listeners(COLL self, Txn txn);

    void injectWillChangeListener(COLL self, Consumer<? extends ChangeEvent<?, ?>> listener, Txn txn);

    void extractWillChangeListener(COLL self, Consumer<? extends ChangeEvent<?, ?>> listener, Txn txn);

    /**
     * Removes will-change listeners matched by the predicate instead of naming one listener.
     */
    void extractWillChangeListenerByPredicate(COLL self, Predicate<?> predicate, Txn txn);

    void injectChangedListener(COLL self, Consumer<? extends ChangeEvent<?, ?>> listener, Txn txn);

    void extractChangedListener(COLL self, Consumer<? extends ChangeEvent<?, ?>> listener, Txn txn);

    /**
     * Predicate-based counterpart of extractChangedListener.
     */
    void extractChangedListenerByPredicate(COLL self, Predicate<?> predicate, Txn txn);

    void injectInvalidationListener(COLL self, InvalidationListener listener, Txn txn);

    void extractInvalidationListener(COLL self, InvalidationListener listener, Txn txn);

    /**
     * Listeners-changed listeners share the InvalidationListener type but have their own inject
     * and extract pair.
     */
    void injectListenersChangedListener(COLL self, InvalidationListener listener, Txn txn);

    void extractListenersChangedListener(COLL self, InvalidationListener listener, Txn txn);
}
