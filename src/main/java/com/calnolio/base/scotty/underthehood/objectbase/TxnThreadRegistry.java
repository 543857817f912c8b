/*
 * Keeps at most one Txn per thread in a ThreadLocal: attach refuses a second binding, detach
 * removes only the binding of the same instance, and current() also asks the bound transaction to
 * check for cancellation. Every failure here is an IllegalStateException.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

// binds transactions to the current thread
final class TxnThreadRegistry {

  private static final ThreadLocal<Txn> threadTxn = new ThreadLocal<>();

  private TxnThreadRegistry() {
  }

  @SuppressWarnings("ConstantConditions") // false positive
  static Txn current() {
    // Passing true runs tx.checkCanceled(), so a canceled transaction can fail here even though it
    // is still attached.
    return currentChecked(true);
  }

  static boolean isAttached() {
    try {
      return threadTxn.get() != null;
    } catch (IllegalStateException e) {
      throw unwrap(e);
    }
  }

  static void attach(Txn tx) {
    try {
      // The interrupt flag is cleared even when the attach then fails because a transaction is
      // already bound.
      Thread.interrupted(); // clears the thread's "interrupted" status
      if (isAttached()) {
        // Passes false so that building the message only reads the bound transaction without
        // running its cancellation check.
        throw new IllegalStateException("Thread " + Thread.currentThread().getName() + " is already attached to transaction" + currentChecked(false));
      }
    } catch (IllegalStateException e) {
      throw unwrap(e);
    }

    threadTxn.set(tx);
  }

  static void detach(Txn tx) {
    try {
      if (!isAttached()) {
        throw new IllegalStateException("Thread " + Thread.currentThread() + " is not assigned to any transaction");
      }
    } catch (IllegalStateException e) {
      throw unwrap(e);
    }

    try {
      // Compares by identity: detaching with a different instance throws and leaves the current
      // binding in place.
      if (currentChecked(false) != tx) {
        throw new IllegalStateException("Thread '" + Thread.currentThread() + "' is assigned to '" + currentChecked(false) + "' and not to '" + tx + "'");
      }
    } catch (IllegalStateException e) {
      throw unwrap(e);
    }

    threadTxn.remove();
    // Cleared after the binding is removed, so an interrupt raised during the transaction does not
    // stay on the thread.
    Thread.interrupted(); // clears the thread's "interrupted" status
  }

  private static Txn currentChecked(boolean checkCanceled) {
    Txn tx = threadTxn.get();

    try {
      if (tx == null) {
        throw new IllegalStateException("no txn assigned to " + Thread.currentThread());
      }
    } catch (IllegalStateException e) {
      throw unwrap(e);
    }

    try {
      if (checkCanceled) {
        tx.checkCanceled();
      }
    } catch (IllegalStateException e) {
      throw unwrap(e);
    }

    return tx;
  }

  private static IllegalStateException unwrap(IllegalStateException e) {
    return e;
  }

}
