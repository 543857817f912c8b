/*
 * Writable maps backed by WMapImpl are created here, and apply plays a MapChangeEvent onto the
 * map, optionally converting source keys and values with map_k and map_v. ofAll always builds a
 * new WMapImpl, even from an existing map. The pair overloads reach it through Entry.of, so null
 * keys or values throw. The collectors accumulate straight into a WMap.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.WCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate._internal._iterable.CollectorImpl;
import com.calnolio.base.collection.map._internal.WMapImpl;
import com.calnolio.base.collection.map._internal.WMapMethods;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collector;

import org.jetbrains.annotations.NotNull;

public interface WMap<@NotNull K, @NotNull V> extends WMapMethods<WMap<K, V>, K, V>, WCollection, RMap<K, V> {

    // static access to the beam info

    BeamInfo<WMap> BEAM_INFO = BeamInfo.ofExported(WMap.class, 779, 10);

    // static creation methods

    static <K, V> WMap<K, V> of() {
        // Starts empty. As a method reference, WMap::of resolves to this overload when it serves
        // as the collectors' supplier.
        return new WMapImpl<>();
    }

    static <K, V> WMap<K, V> ofAll(ObjectIterable<Entry<@NotNull K, @NotNull V>> existing) {
        // There is no instanceof shortcut as in IMap.ofAll, so even an IMap input is passed into a
        // new, writable WMapImpl.
        return new WMapImpl<>(existing);
    }

    static <K, V> WMap<K, V> of(K key1, V value1) {
        // Entry.of checks both arguments, so WMap.of(null, v) fails before any map is constructed.
        return WMap.ofAll(ObjectIterable.of(Entry.of(key1, value1)));
    }

    static <K, V> WMap<K, V> of(K key1, V value1, K key2, V value2) {
        return WMap.ofAll(ObjectIterable.of(Entry.of(key1, value1), Entry.of(key2, value2)));
    }

    static <K, V> WMap<K, V> of(K key1, V value1, K key2, V value2, K key3, V value3) {
        return WMap.ofAll(ObjectIterable.of(Entry.of(key1, value1), Entry.of(key2, value2), Entry.of(key3, value3)));
    }

    // collector creation

    static <E, K, V> Collector<E, ?, WMap<K, V>> collector(Function<@NotNull ? super E, @NotNull ? extends K> keyMapper,
                                                           Function<@NotNull ? super E, @NotNull ? extends V> valueMapper)
    {
        // No builder is needed here: the accumulated WMap is itself the result, so the finisher is
        // Function.identity().
        return CollectorImpl.toMap(WMap::of, keyMapper, valueMapper, Function.identity());
    }

    static <K, V> Collector<Entry<K, V>, ?, WMap<K, V>> collector() {
        return CollectorImpl.toMap(WMap::of, Entry::key, Entry::value, Function.identity());
    }

    // special bind implementations

    default WMap<K, V> apply(MapChangeEvent<K, V> event) {
        // Delegates with identity mappers. For an event with different key or value types, call
        // the three-argument apply with converters.
        return apply(event, Function.identity(), Function.identity());
    }

    <SOURCE_K, SOURCE_V> WMap<K, V> apply(MapChangeEvent<SOURCE_K, SOURCE_V> event,
                                          Function<@NotNull SOURCE_K, @NotNull K> map_k,
                                          Function<@NotNull SOURCE_V, @NotNull V> map_v);

    // trivial extension of the super type

    @Override
    @NotNull
    default WMap<K, V> onMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WMap<K, V> offMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WMap<K, V> onMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WMap<K, V> offMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default WMap<K, V> onInvalid(@NotNull InvalidationListener listener) {
        // Invalidation listeners, like the four map-change hooks above, get a do-nothing default
        // that returns this as a WMap.
        return this;
    }

    @Override
    @NotNull
    default WMap<K, V> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
