/*
 * Static entry points for getting an ILinkedMap: an empty map, a conversion from any iterable of
 * entries, and stream Collectors that fill a builder and finish with build.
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
  static <K, V> ILinkedMap<K, V> of() {
    return EmptyILinkedMap.get();
  }
  static <K, V> ILinkedMap<K, V> ofAll(ObjectIterable<RMap.Entry<@NotNull K, @NotNull V>> iterable) {
    // An input that already is an ILinkedMap is returned as is; anything else is copied into a
    // WLinkedMapImpl and exposed through asILinkedMap.
    return iterable instanceof ILinkedMap ? (ILinkedMap<K, V>) iterable : new WLinkedMapImpl<>(iterable).asILinkedMap();
  }
  BeamInfo<ILinkedMap> BEAM_INFO = EmptyILinkedMap.BEAM_INFO_I_LINKED_MAP;
  static <E, K, V> Collector<E, ?, ILinkedMap<K, V>> collector(
    Function<@NotNull ? super E, @NotNull ? extends K> key, Function<@NotNull ? super E, @NotNull ? extends V> value
  ) {
    // Each stream element is split into a key and a value by the two functions and added to a
    // builder created by ILinkedMapBuilder::of.
    return CollectorImpl.toMap(ILinkedMapBuilder::of, key, value, ILinkedMapBuilder::build);
  }
  static <K, V> Collector<RMap.Entry<K, V>, ?, ILinkedMap<K, V>> collector() {
    return CollectorImpl.toMap(
      ILinkedMapBuilder::of, RMap.Entry::key, RMap.Entry::value, ILinkedMapBuilder::build
    );
  }
}
