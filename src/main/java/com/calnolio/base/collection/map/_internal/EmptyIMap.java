/*
 * Provides the single empty unordered read-only map. It mirrors EmptyILinkedMap, except that keys
 * come back as an empty set and the instance is created lazily through a holder class.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.EmptyObjectIterator;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class EmptyIMap<K, V> extends AbstractRMap<K, V> implements IMap<K, V> {
  public static final BeamInfo<IMap> BEAM_INFO_I_MAP = BeamInfo.ofExported(IMap.class, 779, 9);
  /**
   * Internal id for this class, linked to the exported IMap info declared just above it.
   */
  public static final BeamInfo<EmptyIMap> BEAM_INFO = BeamInfo.ofInternal(EmptyIMap.class, BEAM_INFO_I_MAP, 779, 4735);

  private EmptyIMap() {
  }

  @NoSuperJava
  static <K, V> void writeEntries(EmptyIMap<K, V> content, ValueWriter writer, GenericWriter[] generics) throws IOException {
    writer.writeMap(0, content.iterator(), generics[0], generics[1]);
  }

  @SuppressWarnings("unchecked")
  public static <K, V> IMap<K, V> get() {
    // The first call loads Holder and creates the instance. JVM class initialization makes this
    // happen only once, even with concurrent callers. The cast only changes the generic view of
    // that one shared object.
    return (IMap<K, V>) Holder.I_MAP_EMPTY_INSTANCE;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public boolean containsKey(@NotNull K key) {
    Objects.requireNonNull(key);
    return false;
  }

  @Override
  public V getOrNull(@NotNull Object key) {
    // Any Object is accepted as the key, but null still fails before the empty result is returned.
    Objects.requireNonNull(key);
    return null;
  }

  @Override
  public @NotNull RSet<K> keys() {
    // Keys are an empty ISet, which fits the narrower RSet return type this override declares.
    return ISet.of();
  }

  @Override
  public @NotNull ObjectIterable<V> values() {
    return ObjectIterable.of();
  }

  @Override
  public @NotNull ObjectIterator<RMap.Entry<K, V>> iterator() {
    return EmptyObjectIterator.get();
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  private static final class Holder {
    /**
     * the empty instance
     */
    private static final IMap<?, ?> I_MAP_EMPTY_INSTANCE = new EmptyIMap<>();
  }
}
