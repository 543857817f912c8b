/*
 * Read-only linked maps are obtained here empty, from an iterable of entries, or from a stream
 * through a collector. Non-empty results come from a WLinkedMapImpl turned into an ILinkedMap by
 * asILinkedMap, either directly in ofAll or through ILinkedMapBuilder in the collectors.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.map._internal.EmptyILinkedMap;
import com.calnolio.base.collection.map._internal.WLinkedMapImpl;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

public interface ILinkedMap<K, V>
        extends IMap<K, V>, RLinkedMap<K, V> {

    // static access to the beam info

    BeamInfo<ILinkedMap> BEAM_INFO = EmptyILinkedMap.BEAM_INFO_I_LINKED_MAP;

    // static creation methods

    static <K, V> ILinkedMap<K, V> of() {
        return EmptyILinkedMap.get();
    }

    static <K, V> ILinkedMap<K, V> ofAll(ObjectIterable<Entry<@NotNull K, @NotNull V>> existing) {
        // An input that already is an ILinkedMap is returned as the same instance. Anything else,
        // including a plain IMap, is fed into a new WLinkedMapImpl.
        if (existing instanceof ILinkedMap) {
            return (ILinkedMap<K, V>) existing;
        } else {
            return new WLinkedMapImpl<>(existing).asILinkedMap();
        }
    }

    // collector creation

    static <E, K, V> Collector<E, ?, ILinkedMap<K, V>> collector(Function<@NotNull ? super E, @NotNull ? extends K> keyMapper,
                                                                 Function<@NotNull ? super E, @NotNull ? extends V> valueMapper) {
        // The two mappers turn each stream element into a key and a value, and the builder's build
        // call produces the result.
        return CollectorImpl.toMap(ILinkedMapBuilder::<K, V>of, keyMapper, valueMapper, ILinkedMapBuilder::build);
    }

    static <K, V> Collector<Entry<K, V>, ?, ILinkedMap<K, V>> collector() {
        return CollectorImpl.toMap(ILinkedMapBuilder::of, Entry::key, Entry::value, ILinkedMapBuilder::build);
    }

}
