/*
 * Models a transaction and reaches the thread-bound one through TxnThreadRegistry;
 * registerToThread must run on a thread before current() works there, and deRegisterFromThread
 * must later be called with the same instance.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import org.jetbrains.annotations.Nullable;

public interface Txn {

  static Txn current() {
    return TxnThreadRegistry.current();
  }

  @Nullable
  static Txn currentOrNull() {
    // Checks isAttached first, so a thread without a transaction gets null instead of the
    // exception current() throws.
    return TxnThreadRegistry.isAttached() ? current() : null;
  }

  default void registerToThread() {
    TxnThreadRegistry.attach(this);
  }

  default void deRegisterFromThread() {
    TxnThreadRegistry.detach(this);
  }

  void checkCanceled();

  Objectbase objectbase();

  int newTransientInstance(Objectbased aClass);

}
