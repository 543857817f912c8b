/*
 * Read-side type for linked maps that adds nothing but narrower return types on the six listener
 * methods inherited from RMap.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface RLinkedMap<@NotNull K, @NotNull V> extends RMap<K, V> {

    // static access to the beam info

    BeamInfo<RLinkedMap> BEAM_INFO = BeamInfo.ofInterface(RLinkedMap.class);

    // trivial extension of the super type

    @Override
    @NotNull
    default RLinkedMap<K, V> onMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        // Like every listener method here, the default registers nothing and returns this.
        // Overriding only changes the declared type, so chained calls keep the RLinkedMap type.
        return this;
    }

    @Override
    @NotNull
    default RLinkedMap<K, V> offMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default RLinkedMap<K, V> onMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    @Override
    @NotNull
    default RLinkedMap<K, V> offMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        return this;
    }

    /**
     * Invalidation listeners follow the same rule: nothing is registered unless an implementation
     * overrides this.
     */
    @Override
    @NotNull
    default RLinkedMap<K, V> onInvalid(@NotNull InvalidationListener listener) {
        return this;
    }

    @Override
    @NotNull
    default RLinkedMap<K, V> offInvalid(@NotNull InvalidationListener listener) {
        return this;
    }
}
