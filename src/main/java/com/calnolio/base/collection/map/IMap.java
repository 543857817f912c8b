/*
 * Read-only maps are created here empty, from up to three key-value pairs, from an iterable of
 * entries, or from a stream. The pair overloads wrap their arguments with Entry.of and go through
 * ofAll. ofAll fills a new WMapImpl unless the input already is an IMap.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.ICollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.map._internal.EmptyIMap;
import com.calnolio.base.collection.map._internal.WMapImpl;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

public interface IMap<K, V> extends RMap<K, V>, ICollection {

    // static access to the beam info

    BeamInfo<IMap> BEAM_INFO = EmptyIMap.BEAM_INFO_I_MAP;

    // static creation methods

    static <K, V> IMap<K, V> of() {
        return EmptyIMap.get();
    }

    static <K, V> IMap<K, V> ofAll(ObjectIterable<Entry<@NotNull K, @NotNull V>> existing) {
        // Because ILinkedMap extends IMap, a linked map passes through here unchanged and keeps
        // both its own type and instance.
        if (existing instanceof IMap) {
            return (IMap<K, V>) existing;
        } else {
            return new WMapImpl<>(existing).asIMap();
        }
    }

    static <K, V> IMap<K, V> of(K key1, V value1) {
        // Entry.of rejects a null key or value with a NullPointerException before any map is
        // built.
        return ofAll(ObjectIterable.of(Entry.of(key1, value1)));
    }

    static <K, V> IMap<K, V> of(K key1, V value1, K key2, V value2) {
        return ofAll(ObjectIterable.of(Entry.of(key1, value1), Entry.of(key2, value2)));
    }

    static <K, V> IMap<K, V> of(K key1, V value1, K key2, V value2, K key3, V value3) {
        return ofAll(ObjectIterable.of(Entry.of(key1, value1), Entry.of(key2, value2), Entry.of(key3, value3)));
    }

    // collector creation

    static <E, K, V> Collector<E, ?, IMap<K, V>> collector(Function<@NotNull ? super E, @NotNull ? extends K> keyMapper,
                                                                       Function<@NotNull ? super E, @NotNull ? extends V> valueMapper) {
        return CollectorImpl.toMap(IMapBuilder::<K, V>of, keyMapper, valueMapper, IMapBuilder::build);
    }

    static <K, V> Collector<Entry<K, V>, ?, IMap<K, V>> collector() {
        // Uses each entry's own key and value as the mappers and otherwise follows the same path
        // as the mapper-taking collector.
        return CollectorImpl.toMap(IMapBuilder::of, Entry::key, Entry::value, IMapBuilder::build);
    }

}
