/*
 * Declares the key-value operations for an ObjectbasedMap. Each method is generic in K and V while
 * the map's first type parameter stays a wildcard, and each takes the map as self and a Txn. Reads
 * cover size, key lookup, entry iteration and values; writes cover inject, replace, removal and
 * bulk insertion.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;

import java.util.function.Supplier;

/**
 * Several operations hand back a value: forceReturningOldValue, presentReturningValue (which draws
 * the value from a Supplier), extractReturningValue and absentReturningValue. injectAll takes the
 * same RMap.Entry type that iterator yields.
 */
public interface MapChangeManager extends ChangeManager<ObjectbasedMap<?, ?, ?>> {

    <K, V> int size(ObjectbasedMap<?, K, V> self, Txn txn);

    <K, V> boolean containsKey(ObjectbasedMap<?, K, V> self, K key, Txn txn);

    <K, V> V getOrNull(ObjectbasedMap<?, K, V> self, K key, Txn txn);

    <K, V> ObjectIterator<RMap.Entry<K, V>> iterator(ObjectbasedMap<?, K, V> self, Txn txn);

    <K, V> ObjectIterable<V> values(ObjectbasedMap<?, K, V> self, Txn txn);

    <K, V> void inject(ObjectbasedMap<?, K, V> self, K key, V value, Txn txn);

    <K, V> V forceReturningOldValue(ObjectbasedMap<?, K, V> self, K key, V value, Txn txn);

    <K, V> void replace(ObjectbasedMap<?, K, V> self, K key, V value, Txn txn);

    <K, V> V presentReturningValue(ObjectbasedMap<?, K, V> self, K key, Supplier<V> valueSupplier, Txn txn);

    <K, V> V extractReturningValue(ObjectbasedMap<?, K, V> self, K key, Txn txn);

    <K, V> void extractAll(ObjectbasedMap<?, K, V> self, ObjectIterable<? extends K> keys, Txn txn);

    <K, V> V absentReturningValue(ObjectbasedMap<?, K, V> self, K key, Txn txn);

    <K, V> void clear(ObjectbasedMap<?, K, V> self, Txn txn);

    <K, V> void injectAll(ObjectbasedMap<?, K, V> self, ObjectIterable<RMap.Entry<K, V>> entries, Txn txn);

    /**
     * Overrides ChangeManager.listeners, so a map manager that does not override it again reports
     * no listeners, ignoring self and txn.
     */
    @Override
    default Object[] listeners(ObjectbasedMap<?, ?, ?> self, Txn txn) {
        // A new zero-length array is built on each call, so callers get an empty array and never
        // null from this default.
        return new Object[0];
    }
}
