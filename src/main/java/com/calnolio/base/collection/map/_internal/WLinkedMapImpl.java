/*
 * A mutable map that keeps its entries in insertion order, built on InternalMap, which holds the
 * backing map. Every constructor here and createMap supply a LinkedHashMap, so iteration follows
 * insertion order and asILinkedMap can cast the backing map back to LinkedHashMap. Reading from
 * and writing to a beam are handed to the superclass, with BEAM_INFO supplying the beam id.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.MapChangeEvent;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WLinkedMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class WLinkedMapImpl<
    @NotNull K,
    @NotNull V
    > extends InternalMap<WLinkedMap<K, V>, K, V> implements WLinkedMap<K, V> {

  @SuppressWarnings("rawtypes")
  public static final BeamInfo<WLinkedMapImpl> BEAM_INFO = BeamInfo
      .ofInternal(WLinkedMapImpl.class, WLinkedMap.BEAM_INFO, 779, 4732);

  //
  // constructors
  //

  public WLinkedMapImpl() {
    super(new LinkedHashMap<>());
  }

  public WLinkedMapImpl(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
    // When the source knows its size, the backing map is presized to it, which avoids rehashing
    // while the entries are added.
    super(entries.isSized() ? new LinkedHashMap<>(entries.size()) : new LinkedHashMap<>(), entries);
  }

  /**
   * Takes an iterator, whose size is not known, so the backing map starts at default capacity;
   * _clone uses this constructor to copy entries.
   */
  private WLinkedMapImpl(@NotNull ObjectIterator<RMap.Entry<K, V>> entries) {
    super(new LinkedHashMap<>(), entries);
  }

  //
  // beaming
  //

  /**
   * Reads the map from a beam.
   *
   * @see MapImpl#MapImpl(BeamableObjectReader, GenericReader[])
   */
  public WLinkedMapImpl(BeamableObjectReader $reader, GenericReader[] $generics)
      throws IOException {
    super($reader, $generics);
  }

  /**
   * Writes the map to a beam.
   */
  @NoSuperJava
  public static <K, V> void $write(WLinkedMapImpl<K, V> object, ValueWriter $w,
      GenericWriter[] $generics) throws IOException {
    InternalMap.writeMap(object, $w, $generics);
  }

  //
  // methods
  //

  @Override
  public WLinkedMapImpl<K, V> _clone(boolean withRevision) {
    if (withRevision) {
      // Copies the entries in their current order, then carries the revision over, so the clone
      // reports the same revision as this map.
      WLinkedMapImpl<K, V> clone = new WLinkedMapImpl<>(_iterator());
      clone._setRevision(_revision());
      return clone;
    } else {
      return new WLinkedMapImpl<>();
    }
  }

  @SuppressWarnings("unchecked")
  public ILinkedMap<K, V> asILinkedMap() {
    // The cast relies on the backing map always being a LinkedHashMap, as the constructors and
    // createMap ensure.
    return isEmpty() ? EmptyILinkedMap.get() : new HashILinkedMap<>((LinkedHashMap<K, V>) map);
  }

  @Override
  public <SOURCE_K, SOURCE_V> WLinkedMap<K, V> apply(
      MapChangeEvent<SOURCE_K, SOURCE_V> event,
      Function<@NotNull SOURCE_K, @NotNull K> convertKey,
      Function<@NotNull SOURCE_V, @NotNull V> convertValue) {
    // Returns this map itself rather than a copy, so calls can be chained.
    applyChangeEvent(event, convertKey, convertValue);
    return this;
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @Override
  HashMap<Object, Object> createMap(int size) {
    // A size of -1 means the size is unknown: createMap(-1) uses default capacity, while
    // createMap(10) presizes for 10 entries.
    return size == -1 ? new LinkedHashMap<>() : new LinkedHashMap<>(size);
  }
}
