/*
 * Declares a ChangeManager for primitive-element lists in which each listener operation is a
 * default method that throws ShouldNeverHappenException without looking at its arguments.
 * Implementations inherit all of them, so injecting, extracting or reading listeners on such a
 * collection fails rather than doing nothing.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Change manager for primitive lists, which support no listeners: every listener operation throws.
 */
public interface PrimitiveListChangeManager<COLL extends ObjectbasedCollection<?>> extends ChangeManager<COLL> {

  /*
    ======== WillChangeListener ========
    */

  @Override
  default Object[] listeners(COLL collection, Txn tx) {
    // Even reading the listener array throws, so callers never get an empty array to iterate.
    throw new ShouldNeverHappenException();
  }

  @Override
  default void injectWillChangeListener(COLL collection, Consumer<? extends ChangeEvent<?, ?>> listener, Txn tx) {
    // Adding and removing both throw, so there is no registered state to undo, and extracting any
    // listener fails the same way as any other call.
    throw new ShouldNeverHappenException();
  }

  @Override
  default void extractWillChangeListener(COLL collection, Consumer<? extends ChangeEvent<?, ?>> listener, Txn tx) {
    throw new ShouldNeverHappenException();
  }

  @Override
  default void extractWillChangeListenerByPredicate(COLL collection, Predicate<?> predicate, Txn tx) {
    // The predicate is never evaluated, not even when it is null.
    throw new ShouldNeverHappenException();
  }

  /*
    ======== ChangedListener ========
    */

  @Override
  default void injectChangedListener(COLL collection, Consumer<? extends ChangeEvent<?, ?>> listener, Txn tx) {
    throw new ShouldNeverHappenException();
  }

  @Override
  default void extractChangedListener(COLL collection, Consumer<? extends ChangeEvent<?, ?>> listener, Txn tx) {
    throw new ShouldNeverHappenException();
  }

  @Override
  default void extractChangedListenerByPredicate(COLL collection, Predicate<?> predicate, Txn tx) {
    throw new ShouldNeverHappenException();
  }

  /*
    ======== InvalidationListener ========
    */

  @Override
  default void injectInvalidationListener(COLL collection, InvalidationListener listener, Txn tx) {
    // Invalidation and listeners-changed listeners follow the same rule as change listeners: each
    // call throws before the transaction is used.
    throw new ShouldNeverHappenException();
  }

  @Override
  default void extractInvalidationListener(COLL collection, InvalidationListener listener, Txn tx) {
    throw new ShouldNeverHappenException();
  }

  /*
    ======== ListenersChangedListener ========
    */

  @Override
  default void injectListenersChangedListener(COLL collection, InvalidationListener listener, Txn tx) {
    throw new ShouldNeverHappenException();
  }

  @Override
  default void extractListenersChangedListener(COLL collection, InvalidationListener listener, Txn tx) {
    throw new ShouldNeverHappenException();
  }

}
