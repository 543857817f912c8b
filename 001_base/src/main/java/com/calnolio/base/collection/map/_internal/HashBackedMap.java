/*
 * Exposes a HashMap as a read-only RMap. Size, key checks and lookups go straight to the backing
 * map, and iteration wraps each live JDK entry as an RMap.Entry. The static write method sends the
 * same entries, preceded by their count, to a ValueWriter. Subclasses choose the concrete HashMap
 * by passing it to the constructor.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of {@link RMap} that is backed by a {@link HashMap}.
 *
 * @param <K> The type of keys contained by this map.
 * @param <V> The type of mapped values.
 */
abstract class HashBackedMap<K, V> extends AbstractRMap<K, V> {

    /**
     * Backing storage that every query reads. It is only read here and never replaced.
     */
    private final HashMap<K, V> map;

    HashBackedMap(final HashMap<K, V> map) {
        this.map = map;
    }

    /**
     * Gives writeMap the entry count up front and then a lazy iterator that turns each JDK entry
     * into an RMap.Entry. It passes along the first two generic writers, so the array needs at
     * least two elements.
     */
    @NoSuperJava
    static <K, V> void write(final HashBackedMap<K, V> hashBackedMap,
                             final ValueWriter valueWriter,
                             final GenericWriter[] genericWriters) throws IOException {
        valueWriter.writeMap(hashBackedMap.map.size(),
            JdkCollectionBridge.asYdkObjectIterable(hashBackedMap.map.entrySet()).map(entry -> RMap.Entry.of(entry.getKey(), entry.getValue())).iterator(),
            genericWriters[0],
            genericWriters[1]);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return map.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(@NotNull final K key) {
        // Validates the key before the HashMap sees it, so invalid keys fail here rather than
        // returning false.
        InternalMapSugar.checkKey(key);
        return map.containsKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V getOrNull(@NotNull final K key) {
        // Same key check as containsKey; an absent key yields null from HashMap.get.
        InternalMapSugar.checkKey(key);
        return map.get(key);
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public final ObjectIterator<RMap.Entry<K, V>> iterator() {
        // Each call opens a fresh iterator over the backing entry set, so iteration follows that
        // set's order.
        return new ObjectIterator<>() {
            private final Iterator<Map.Entry<K, V>> entries = map.entrySet().iterator();

            @Override
            public boolean hasNext() {
                return entries.hasNext();
            }

            @Override
            @NotNull
            public RMap.Entry<K, V> next() {
                final var entry = this.entries.next();

                // Wraps the live JDK entry rather than copying key and value; equality and hash
                // come from AbstractRMapEntry.
                return new AbstractRMapEntry<>() {
                    @NotNull
                    @Override
                    public K key() {
                        return entry.getKey();
                    }

                    @NotNull
                    @Override
                    public V value() {
                        return entry.getValue();
                    }
                };
            }
        };
    }

    @NotNull
    @Override
    public ObjectIterable<K> keys() {
        // Keys come straight from the backing key set rather than from entry iteration.
        return JdkCollectionBridge.asYdkObjectIterable(map.keySet());
    }

    @NotNull
    @Override
    public ObjectIterable<V> values() {
        // Values come from mapping this map's own entry iteration to each entry's value.
        return map(RMap.Entry::value);
    }
}
