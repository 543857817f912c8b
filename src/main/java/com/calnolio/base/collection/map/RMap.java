/*
 * Read-side map contract: key and value views, a nested Entry type with a null-checked factory,
 * solo wrappers over size, emptiness and key presence, and optional change and invalidation
 * listener hooks. Key and value types are annotated as not null. Every listener default does
 * nothing, so an implementation overrides them only if it fires events.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.BCollection;
import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.map._internal.AbstractRMapEntry;
import com.calnolio.base.collection.map._internal.RMapMethods;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.collection.solo.RObject;
import com.calnolio.base.scotty.BeamInfo;

import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface RMap<@NotNull K, @NotNull V> extends RMapMethods<K, V>, BCollection {

    // static access to the beam info

    BeamInfo<RMap> BEAM_INFO = BeamInfo.ofInterface(RMap.class);

    // key-value entity interface

    interface Entry<@NotNull K, @NotNull V> {

        @NotNull
        K key();

        @NotNull
        V value();

        @Override
        boolean equals(Object other);

        @Override
        int hashCode();

        // static creation methods

        static <K, V> Entry<K, V> of(@NotNull K key, @NotNull V value) {
            // Both checks run before the entry exists, so a null key or value fails here with a
            // NullPointerException naming which one was null.
            Objects.requireNonNull(key, "key is null");
            Objects.requireNonNull(value, "value is null");
            // The anonymous entry only captures the two arguments. Its equals and hashCode come
            // from AbstractRMapEntry.
            return new AbstractRMapEntry<>() {
                @NotNull
                @Override
                public K key() {
                    return key;
                }

                @NotNull
                @Override
                public V value() {
                    return value;
                }
            };
        }

        static <K, V> Entry<K, V> of(java.util.Map.Entry<K, V> from) {
            // Takes key and value out of a java.util entry at this moment and runs them through
            // the null checks above.
            return Entry.of(from.getKey(), from.getValue());
        }
    }

    // solo access methods

    default RInt sizeAsSolo() {
        // size is handed over as a method reference, not as a number, together with this map as
        // the second argument.
        return RInt.of(this::size, this);
    }

    default RBoolean isEmptyAsSolo() {
        return RBoolean.of(this::isEmpty, this);
    }

    default RBoolean isPresentAsSolo() {
        return RBoolean.of(this::isPresent, this);
    }

    default RBoolean containsKeyAsSolo(@NotNull K key) {
        return RBoolean.of(() -> containsKey(key), this);
    }

    default RBoolean containsKeyAsSolo(@NotNull RObject<K> key) {
        // key.get() sits inside the lambda, so the key is read when the supplier runs. Both this
        // map and the key object are passed to RBoolean.of.
        return RBoolean.of(() -> containsKey(key.get()), this, key);
    }

    // main access methods for entities

    @NotNull
    ObjectIterable<@NotNull K> keys();

    @NotNull
    ObjectIterable<@NotNull V> values();

    // optional for listeners

    @NotNull
    default RMap<K, V> onMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        // Registers nothing and returns this. Implementations that emit change events override
        // this and the other listener methods.
        return this;
    }

    @NotNull
    default RMap<K, V> offMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @NotNull
    default RMap<K, V> onMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @NotNull
    default RMap<K, V> offMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default RMap<K, V> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default RMap<K, V> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    // native java.lang.Object interface

    @Override
    boolean equals(Object other);

    @Override
    int hashCode();
}
