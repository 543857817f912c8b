/*
 * Writable linked maps are created here, and apply plays a MapChangeEvent onto the map. Unlike
 * ILinkedMap.ofAll, every factory builds a new WLinkedMapImpl, so the result is a separate map
 * even if the input already was one. The pair overloads wrap their arguments with Entry.of and go
 * through ofAll. The collectors use a WLinkedMap itself as the accumulator.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.map._internal.WLinkedMapImpl;
import com.calnolio.base.collection.map._internal.WMapMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

public interface WLinkedMap<@NotNull K, @NotNull V> extends RLinkedMap<K, V>, WMapMethods<WLinkedMap<K, V>, K, V>, WCollection {

    // static access to the beam info

    BeamInfo<WLinkedMap> BEAM_INFO = BeamInfo.ofExported(WLinkedMap.class, 779, 12);

    // static creation methods

    static <K, V> WLinkedMap<K, V> of() {
        // Starts empty. This no-argument overload is also the supplier the collectors pick through
        // WLinkedMap::of.
        return new WLinkedMapImpl<>();
    }

    static <K, V> WLinkedMap<K, V> of(K key1, V value1) {
        return WLinkedMap.ofAll(ObjectIterable.of(Entry.of(key1, value1)));
    }

    static <K, V> WLinkedMap<K, V> ofAll(@NotNull ObjectIterable<Entry<K, V>> existing) {
        // The iterable goes to the constructor on every call, with no instanceof shortcut.
        return new WLinkedMapImpl<>(existing);
    }

    static <K, V> WLinkedMap<K, V> of(K key1, V value1, K key2, V value2) {
        return WLinkedMap.ofAll(ObjectIterable.of(Entry.of(key1, value1), Entry.of(key2, value2)));
    }

    static <K, V> WLinkedMap<K, V> of(K key1, V value1, K key2, V value2, K key3, V value3) {
        return WLinkedMap.ofAll(ObjectIterable.of(Entry.of(key1, value1), Entry.of(key2, value2), Entry.of(key3, value3)));
    }

    // collector creation

    static <E, K, V> Collector<E, ?, WLinkedMap<K, V>> collector(Function<@NotNull ? super E, @NotNull ? extends K> keyMapper,
                                                                 Function<@NotNull ? super E, @NotNull ? extends V> valueMapper)
    {
        // The accumulator is already a WLinkedMap, so the finisher is the identity function and
        // nothing is converted at the end.
        return CollectorImpl.toMap(WLinkedMap::of, keyMapper, valueMapper, Function.identity());
    }

    static <K, V> Collector<Entry<K, V>, ?, WLinkedMap<K, V>> collector() {
        // Same as the mapper form, using each entry's own key and value.
        return CollectorImpl.toMap(WLinkedMap::of, Entry::key, Entry::value, Function.identity());
    }

    // special bind implementations

    default WLinkedMap<K, V> apply(MapChangeEvent<K, V> event) {
        // With identity mappers, the event's keys and values must already have this map's types,
        // which the K and V parameters enforce at compile time.
        return apply(event, Function.identity(), Function.identity());
    }

    <SOURCE_K, SOURCE_V> WLinkedMap<K, V> apply(MapChangeEvent<SOURCE_K, SOURCE_V> event,
                                                Function<@NotNull SOURCE_K, @NotNull K> map_k,
                                                Function<@NotNull SOURCE_V, @NotNull V> map_v);

    // trivial extension of the super type

    @Override
    @NotNull
    default WLinkedMap<K, V> onMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        // As in RLinkedMap, the default registers nothing and returns this, now typed as
        // WLinkedMap for chaining. The same holds for the other five listener methods below.
        return this;
    }

    @Override
    @NotNull
    default WLinkedMap<K, V> offMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WLinkedMap<K, V> onMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WLinkedMap<K, V> offMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WLinkedMap<K, V> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default WLinkedMap<K, V> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
