/*
 * Gives map entries equality, a hash code and a key->value text form that depend only on key() and
 * value().
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.RMap;

public abstract class AbstractRMapEntry<K, V> implements RMap.Entry<K, V> {
  @Override
  public final int hashCode() {
    // Because of the XOR, swapping an entry's key and value gives the same hash.
    return key().hashCode() ^ value().hashCode();
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof RMap.Entry)) return false;
    RMap.Entry<?, ?> oe = (RMap.Entry<?, ?>) other;
    return key().equals(oe.key()) && value().equals(oe.value());
  }

  @Override
  public String toString() {
    return key() + "->" + value();
  }
}
