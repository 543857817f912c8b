/*
 * Gives map entries value equality: an entry equals any RMap.Entry with equal key and equal value.
 * Its hash XORs the key and value hashes.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.RMap;

public abstract class AbstractRMapEntry<K, V> implements RMap.Entry<K, V> {
    @Override
    public final int hashCode() {
        return key().hashCode() ^ value().hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RMap.Entry)) {
            return false;
        }
        final var e = (RMap.Entry<?, ?>) o;
        return this.key().equals(e.key()) && this.value().equals(e.value());
    }
}
