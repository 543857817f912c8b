/*
 * Provides the single empty insertion-ordered read-only map, with its own internal beam id tied to
 * the exported ILinkedMap id. Lookups reject null keys and then report absence, iteration yields
 * nothing, and writing produces a map with no entries.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate._internal._iterator._object.EmptyObjectIterator;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class EmptyILinkedMap<K, V> extends AbstractRMap<K, V> implements ILinkedMap<K, V> {
  public static final BeamInfo<ILinkedMap> BEAM_INFO_I_LINKED_MAP = BeamInfo.ofExported(ILinkedMap.class, 779, 11);
  /**
   * Static fields initialize in order, so the exported ILinkedMap info above is already set when
   * this internal id is linked to it.
   */
  public static final BeamInfo<EmptyILinkedMap> BEAM_INFO = BeamInfo.ofInternal(EmptyILinkedMap.class, BEAM_INFO_I_LINKED_MAP, 779, 4734);
  /**
   * Created eagerly when the class loads and shared for every key and value type. The raw type
   * lets get() return it through an unchecked conversion.
   */
  private static final ILinkedMap EMPTY = new EmptyILinkedMap<>();

  private EmptyILinkedMap() {
  }

  @NoSuperJava
  static <K, V> void writeEntries(EmptyILinkedMap<K, V> content, ValueWriter writer, GenericWriter[] generics) throws IOException {
    // The iterator is empty, so the written map has no entries.
    writer.writeMap(0, content.iterator(), generics[0], generics[1]);
  }

  public static <K, V> ILinkedMap<K, V> get() {
    return EMPTY;
  }

  @Override
  public int size() {
    return 0;
  }

  @Override
  public boolean containsKey(@NotNull K key) {
    // A null key still fails, just as it does on maps that hold entries.
    Objects.requireNonNull(key);
    return false;
  }

  @Override
  public V getOrNull(@NotNull K key) {
    Objects.requireNonNull(key);
    return null;
  }

  @Override
  public @NotNull ObjectIterable<K> keys() {
    return ObjectIterable.of();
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
}
