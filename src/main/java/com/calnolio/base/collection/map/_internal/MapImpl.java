/*
 * Stores map content in a java.util.Map and implements the underscore-prefixed RMap primitives
 * directly on it. Subclasses supply the map for the regular constructors and a size-based factory,
 * createMap, used when the content is read from a beam. write and the beam constructor move the
 * base collection state, then the map content. Insert-style operations reject existing keys with
 * DuplicateElementException, removal-style ones reject absent keys with NoSuchElementException,
 * and the force operations overwrite freely.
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

/**
 * Base of the map implementations, backed by a {@link Map}.
 */
public abstract class MapImpl<THIS extends RMap<K, V>, K, V>
    extends InternalIterableCollection<RMap.Entry<K, V>, MapChangeManager>
    implements ObjectbasedMap<THIS, K, V> {

  @SuppressWarnings("rawtypes")
  public static final BeamInfo<MapImpl> BEAM_INFO = BeamInfo
      .ofAbstract(MapImpl.class, 779, 4774);

  // the content of this map-like class is managed by this
  final Map<K, V> map;

  MapImpl(Map<K, V> map) {
    super();
    this.map = map;
  }

  MapImpl(Map<K, V> map, @NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
    super();
    this.map = map;
    // A duplicate key among the given entries ends construction with DuplicateElementException.
    addEntries(entries);
  }

  MapImpl(Map<K, V> map, @NotNull ObjectIterator<RMap.Entry<K, V>> entries) {
    super();
    this.map = map;
    addEntriesFrom(entries);
  }

  /**
   * Reads the map content from a beam.
   */
  @NoSuperJava
  MapImpl(BeamableObjectReader $reader, GenericReader[] $generics)
      throws IOException {
    super($reader);
    // The map is created through createMap and filled via the injector and trimmer helpers, with
    // the generic handlers passed in the same order write uses.
    map = $reader.position("value")
        .readMap(this::createMap, InternalMapSugar.MAP_INJECTOR,
            InternalMapSugar.MAP_TRIMMER, $generics[0], $generics[1]);
  }

  /**
   * Writes the map content to a beam.
   */
  @NoSuperJava
  static <K, V> void write(MapImpl<?, K, V> object, ValueWriter $w,
      GenericWriter[] $generics) throws IOException {
    InternalIterableCollection.$write(object, $w);
    // The entry count comes before the entries, which follow the backing map's iteration order.
    $w.writeMap(object.size(), object.iterator(), $generics[0], $generics[1]);
  }

  /// RMap implementation

  @Override
  public final int _size() {
    return map.size();
  }

  @Override
  public final boolean _containsKey(K key) {
    return map.containsKey(key);
  }

  @Override
  public @Nullable final V _getOrNull(@NotNull K key) {
    return map.get(key);
  }

  @Override
  public final @NotNull ObjectIterator<RMap.Entry<K, V>> _iterator() {
    return new EntryIterator();
  }

  @Override
  public final void _inject(@NotNull K key, @NotNull V value) {
    try {
      // put finds the duplicate in one lookup. If a value was already there, it is put back before
      // throwing, so a failed inject leaves the map unchanged. Example: with {a=1}, _inject(a, 2)
      // puts 2, sees 1, restores a=1 and throws.
      V existing = map.put(key, value);
      if (existing != null) {
        map.put(key, existing); // restore
        throw duplicateKey(key);
      }
    } catch (IllegalStateException ise) {
      // An IllegalStateException from the backing map is rethrown unchanged.
      throw passThrough(ise);
    }
  }

  @Override
  public final void _injectAll(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
    // Entries are injected one at a time, and on a duplicate only that key is restored, so entries
    // injected earlier in the same call stay in the map.
    for (RMap.Entry<K, V> entry : entries) {
      try {
        V existing = map.put(entry.key(), entry.value());
        if (existing != null) {
          map.put(entry.key(), existing); // restore
          throw duplicateKey(entry.key());
        }
      } catch (IllegalStateException ise) {
        throw passThrough(ise);
      }
    }
  }

  @Override
  public final void _replace(@NotNull K key, @NotNull V newValue) {
    Objects.requireNonNull(key);
    Objects.requireNonNull(newValue);
    // The remapping function throws when no value is present, so no mapping is added; otherwise
    // the new value is swapped in with a single lookup.
    map.compute(key, (k, prev) -> {
      if (prev == null) {
        throw new NoSuchElementException("not in map: '" + k + "'");
      }
      return newValue;
    });
  }

  @Override
  public @Nullable final V _force(@NotNull K key, @NotNull V value) {
    // Overwrites without checks and returns the previous value, or null when the key was new.
    return map.put(key, value);
  }

  @Override
  public final void _forceAll(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
    for (RMap.Entry<K, V> entry : entries) {
      map.put(entry.key(), entry.value());
    }
  }

  @Override
  public final @NotNull V _extract(@NotNull K key) {
    V oldValue;
    try {
      // Removal and the presence check happen in one step, and a null result is treated as an
      // absent key.
      oldValue = map.remove(key);
      if (oldValue == null) {
        throw keyNotPresent(key);
      }
    } catch (IllegalStateException ise) {
      throw passThrough(ise);
    }
    return oldValue;
  }

  @Override
  public final void _extractAll(ObjectIterable<? extends K> keys) {
    // Keys are removed in order, so when a key is absent the exception comes after earlier keys
    // have already been removed.
    for (K key : keys) {
      try {
        V oldValue = map.remove(key);
        if (oldValue == null) {
          throw keyNotPresent(key);
        }
      } catch (IllegalStateException ise) {
        throw passThrough(ise);
      }
    }
  }

  @Override
  public final void _clear() {
    map.clear();
  }

  final @Nullable V removeValue(@NotNull K key) {
    return map.remove(key);
  }

  @Override
  public final V _absentReturningValue(@NotNull K key) {
    Objects.requireNonNull(key);
    return map.remove(key);
  }

  @Override
  public final @NotNull V _presentReturningValue(@NotNull K key,
      @NotNull Supplier<@NotNull V> defaultValue) {
    // computeIfAbsent stores the supplied default only when the key is absent. If the supplier
    // returns null, NullPointerException is thrown and no mapping is added.
    return map.computeIfAbsent(key, k -> Objects.requireNonNull(defaultValue.get()));
  }

  /**
   * Lets the objectbase initialize the transient map content.
   */
  @Override
  public final void o_initTransientContent() {
    ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
  }

  @Override
  public final Object _getFieldValue(int index) {
    // The content lives in the backing map rather than in indexed fields, so _fieldCount is 0 and
    // both field accessors always throw.
    throw new IllegalStateException("not meant to be called");
  }

  @Override
  public final void _setFieldValue(int index, Object value) {
    throw new IllegalStateException("not meant to be called");
  }

  @Override
  public final int _fieldCount() {
    return 0;
  }

  abstract HashMap<Object, Object> createMap(int size);

  final void checkNotPresent(@NotNull K key) {
    try {
      if (containsKey(key)) {
        throw duplicateKey(key);
      }
    } catch (IllegalStateException ise) {
      throw passThrough(ise);
    }
  }

  final NoSuchElementException keyNotPresent(@NotNull K key) {
    return new NoSuchElementException("key not present: " + key);
  }

  private void addEntries(ObjectIterable<RMap.Entry<K, V>> entries) {
    addEntriesFrom(entries.iterator());
  }

  private void addEntriesFrom(ObjectIterator<RMap.Entry<K, V>> entryIterator) {
    while (entryIterator.hasNext()) {
      RMap.Entry<K, V> entry = entryIterator.next();
      try {
        // Unlike _inject, nothing is restored on a duplicate, because the exception ends
        // construction.
        if (map.put(entry.key(), entry.value()) != null) {
          throw duplicateKey(entry.key());
        }
      } catch (IllegalStateException ise) {
        throw passThrough(ise);
      }
    }
  }

  private DuplicateElementException duplicateKey(@NotNull K key) {
    return new DuplicateElementException("key already present: '" + key + "'");
  }

  /**
   * Returns the given {@link IllegalStateException} as is.
   */
  private static IllegalStateException passThrough(IllegalStateException ise) {
    return ise;
  }

  private final class EntryIterator implements ObjectIterator<RMap.Entry<K, V>> {

    private final Iterator<java.util.Map.Entry<K, V>> iterator = map.entrySet().iterator();

    @Override
    public @NotNull RMap.Entry<K, V> next() {
      java.util.Map.Entry<K, V> entry = iterator.next();
      // The wrapper reads key and value through to the backing entry on each call instead of
      // copying them.
      return new AbstractRMapEntry<K, V>() {
        @Override
        public @NotNull K key() {
          return entry.getKey();
        }

        @Override
        public @NotNull V value() {
          return entry.getValue();
        }
      };
    }

    @Override
    public boolean hasNext() {
      return iterator.hasNext();
    }
  }
}
