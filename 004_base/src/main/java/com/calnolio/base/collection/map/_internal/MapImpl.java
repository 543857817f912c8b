/*
 * Backs a map collection with a java.util.Map and implements the underscore-prefixed operations on
 * it. Insert-style operations throw DuplicateElementException when a key is already present, and
 * removal-style ones throw NoSuchElementException when it is missing. The force operations
 * overwrite silently. Deserialization fills a map made by the subclass's createMap, while write
 * emits the base collection state followed by the size and entries. Iteration wraps each entry of
 * the backing map's entry set as an RMap.Entry.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection._internal.InternalIterableCollection;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.MapChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbasedMap;
import com.calnolio.base.sugar.DuplicateElementException;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MapImpl<THIS extends RMap<K, V>, K extends Object, V extends Object>
    extends InternalIterableCollection<RMap.Entry<K, V>, MapChangeManager>
    implements ObjectbasedMap<THIS, K, V> {

  public static final BeamInfo<MapImpl> BEAM_INFO =
      BeamInfo.ofAbstract(MapImpl.class, 779, 4774);

  /**
   * Every check below treats a null returned by put, get or remove as an absent key, so stored
   * values must be non-null.
   */
  final Map<K, V> map;

  MapImpl(Map<K, V> map) {
    this.map = map;
  }

  MapImpl(final Map<K, V> map, @NotNull final ObjectIterable<RMap.Entry<K, V>> source) {
    this.map = map;
    // A duplicate key in the source makes the constructor throw after the earlier entries were
    // already added.
    putAll(source);
  }

  MapImpl(final Map<K, V> map, @NotNull final ObjectIterator<RMap.Entry<K, V>> source) {
    this.map = map;
    putAll(source);
  }

  @NoSuperJava
  MapImpl(BeamableObjectReader reader, GenericReader[] pis) throws IOException {
    super(reader);
    // Entries are read from the "value" position with the two generic readers in pis, the same
    // pair that write passes to writeMap.
    this.map = reader.position("value").readMap(this::createMap, InternalMapSugar.MAP_INJECTOR,
                                                InternalMapSugar.MAP_TRIMMER,
                                                pis[0], pis[1]);
  }

  @NoSuperJava static <K extends Object, V extends Object> void write(
      MapImpl<?, K, V> map, ValueWriter writer, GenericWriter[] pis) throws IOException {
    // The base collection state goes first, matching super(reader) running before the "value" map
    // is read.
    InternalIterableCollection.$write(map, writer);
    writer.writeMap(map.size(), map.iterator(), pis[0], pis[1]);
  }

  @Override public final int _size() {
    return map.size();
  }

  @Override public final boolean _containsKey(K key) {
    return map.containsKey(key);
  }

  @Nullable @Override public final V _getOrNull(@NotNull K key) {
    return map.get(key);
  }

  @NotNull @Override public final ObjectIterator<RMap.Entry<K, V>> _iterator() {
    return new EntryIterator();
  }

  @Override public final void _inject(@NotNull K key, @NotNull V value) {
    // Putting first keeps the common path to one lookup. With k mapped to a, injecting (k, b)
    // briefly stores b, then puts a back and throws.
    V previous = map.put(key, value);
    if (previous != null) {
      // restore the previous value before failing
      map.put(key, previous);
      throw duplicateKey(key);
    }
  }

  @Override public final void _injectAll(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
    // Entries before a duplicate stay inserted; only the duplicate's own key gets its old value
    // back.
    for (RMap.Entry<K, V> entry : entries) {
      V previous = map.put(entry.key(), entry.value());
      if (previous != null) {
        // restore the previous value before failing
        map.put(entry.key(), previous);
        throw duplicateKey(entry.key());
      }
    }
  }

  @Override public final void _replace(@NotNull K key, @NotNull V newValue) {
    Objects.requireNonNull(key);
    Objects.requireNonNull(newValue);
    // If the key has no mapping, the exception thrown inside compute leaves the map unchanged;
    // otherwise the value is swapped in a single lookup.
    map.compute(key, (k, v) -> {
      if (v == null) {
        throw new NoSuchElementException("not in map: '" + k + "'");
      }
      return newValue;
    });
  }

  @Nullable @Override public final V _force(@NotNull K key, @NotNull V value) {
    // Returns the old value, or null when the key was new.
    return map.put(key, value);
  }

  @Override public final void _forceAll(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
    // Later entries with the same key overwrite earlier ones.
    for (RMap.Entry<K, V> entry : entries)
      map.put(entry.key(), entry.value());
  }

  @NotNull @Override public final V _extract(@NotNull K key) {
    V value = map.remove(key);
    // A null from remove means there was no mapping, so nothing was removed before the exception.
    if (value == null) {
      throw keyNotPresent(key);
    }
    return value;
  }

  @Override public final void _extractAll(ObjectIterable<? extends K> keys) {
    // Keys before a missing one are already removed when the exception is thrown.
    for (K key : keys) {
      if (map.remove(key) == null) {
        throw keyNotPresent(key);
      }
    }
  }

  @Override
  public final void _clear() {
    map.clear();
  }

  @Nullable final V removeOrNull(@NotNull K key) {
    return map.remove(key);
  }

  /**
   * Returns null for an absent key instead of throwing, unlike _extract.
   */
  @Override public final V _absentReturningValue(@NotNull K key) {
    Objects.requireNonNull(key);
    return map.remove(key);
  }

  @NotNull @Override
  public final V _presentReturningValue(@NotNull K key, @NotNull Supplier<@NotNull V> newInstance) {
    // The supplier runs only when the key is absent. A null from it throws NullPointerException
    // before anything is stored.
    return map.computeIfAbsent(key, k -> Objects.requireNonNull(newInstance.get()));
  }

  @Override public final void o_initTransientContent() {
    ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
  }

  /**
   * This map has no indexed fields: _fieldCount reports 0, and both index accessors throw.
   */
  @Override public final Object _getFieldValue(int idx) {
    throw new IllegalStateException("not meant to be called");
  }

  @Override public final void _setFieldValue(int idx, Object e) {
    throw new IllegalStateException("not meant to be called");
  }

  @Override public final int _fieldCount() {
    return 0;
  }

  private final class EntryIterator implements ObjectIterator<RMap.Entry<K, V>> {

    private final Iterator<Map.Entry<K, V>> iterator;

    private EntryIterator() {
      iterator = map.entrySet().iterator();
    }

    @Override public boolean hasNext() {
      return iterator.hasNext();
    }

    @NotNull @Override public RMap.Entry<K, V> next() {
      final Map.Entry<K, V> entry = iterator.next();
      // Each entry reads through to the underlying Map.Entry on every call, so key and value are
      // not captured when next returns.
      return new AbstractRMapEntry<K, V>() {
        @NotNull @Override public K key() {
          return entry.getKey();
        }

        @NotNull @Override public V value() {
          return entry.getValue();
        }

        @Override public String toString() {
          return key() + "->" + value();
        }
      };
    }
  }

  /**
   * Used as the map factory when deserializing.
   */
  abstract HashMap<Object, Object> createMap(int size);

  final void checkAbsent(@NotNull K key) {
    // Throws the same DuplicateElementException as the inject methods, without changing the map.
    if (containsKey(key))
      throw duplicateKey(key);
  }

  final NoSuchElementException keyNotPresent(@NotNull K key) {
    return new NoSuchElementException("key not present: " + key);
  }

  private void putAll(final ObjectIterable<RMap.Entry<K, V>> newEntries) {
    putAll(newEntries.iterator());
  }

  private void putAll(final ObjectIterator<RMap.Entry<K, V>> newEntries) {
    while (newEntries.hasNext()) {
      RMap.Entry<K, V> entry = newEntries.next();
      // Unlike _inject, the previous value is not put back, so the later value stays in the map
      // when this throws.
      if (map.put(entry.key(), entry.value()) != null)
        throw duplicateKey(entry.key());
    }
  }

  private DuplicateElementException duplicateKey(final @NotNull K key) {
    return new DuplicateElementException("key already present: '" + key + "'");
  }

}
