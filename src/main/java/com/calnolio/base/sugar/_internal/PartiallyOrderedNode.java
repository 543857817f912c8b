/*
 * Holds one value together with the set of values added as its dependents and a counter that
 * callers raise; nothing in it ever lowers the count.
 */
package com.calnolio.base.sugar._internal;

import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.collection.set.WSet;

final class PartiallyOrderedNode<E> {

  private final E value;
  private final WSet<E> dependents = WSet.of();
  private int count;

  PartiallyOrderedNode(E value) {
    this.value = value;
  }

  E getValue() {
    return value;
  }

  RSet<E> getDependents() {
    return dependents;
  }

  int getCount() {
    return count;
  }

  void addDependent(E dependent) {
    dependents.present(dependent);
  }

  void increment() {
    ++count;
  }
}
