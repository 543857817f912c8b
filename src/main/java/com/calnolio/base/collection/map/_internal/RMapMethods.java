/*
 * Supplies read-only RMap behaviour on top of four abstract members: size, iterator, containsKey
 * and getOrNull. Lookups that must produce a value go through getOrNull and treat null as an
 * absent key. Depending on the method, they then throw NoSuchElementException, fall back to a
 * default, or wrap the result in an Optional.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementations of read-only {@link RMap} methods.
 */
public interface RMapMethods<
    @NotNull K,
    @NotNull V
    > extends ObjectIterable<RMap.Entry<K, V>> {

  @Override
  int size();

  @Override
  @NotNull ObjectIterator<RMap.Entry<K, V>> iterator();

  default boolean contains(@NotNull K key, @NotNull V value) {
    // equals is called on the given value, so an absent key, read as null, yields false instead of
    // throwing.
    return value.equals(getOrNull(key));
  }

  default boolean containsAll(@NotNull ObjectIterable<RMap.Entry<K, V>> other) {
    // Returns false at the first entry whose key is absent or maps to a different value; an empty
    // iterable gives true.
    for (RMap.Entry<K, V> entry : other) {
      try {
        if (!contains(entry.key(), entry.value())) {
          return false;
        }
      } catch (NoSuchElementException nse) {
        throw passThrough(nse);
      }
    }
    return true;
  }

  boolean containsKey(@NotNull K key);

  default boolean containsValue(@NotNull V value) {
    // Scans the entries one by one until a value matches.
    return map(RMap.Entry::value).anyMatch(v -> v.equals(value));
  }

  default @NotNull V get(@NotNull K key) {
    @Nullable V v = getOrNull(key);
    if (v == null) {
      throw new NoSuchElementException("key " + key + " is not present");
    }
    return v;
  }

  @Nullable V getOrNull(@NotNull K key);

  default @NotNull V getOrDefault(@NotNull K key, @NotNull V defaultValue) {
    try {
      if (defaultValue == null) {
        throw new NullPointerException("default value must not be null");
      }
    } catch (NoSuchElementException nse) {
      throw passThrough(nse);
    }
    V existingValue = getOrNull(key);
    return existingValue == null ? defaultValue : existingValue;
  }

  default @NotNull V getOrDefault(@NotNull K key, @NotNull Supplier<@NotNull V> defaultValue) {
    V existingValue = getOrNull(key);
    if (existingValue == null) {
      // The supplier is called only when the key is absent, and its result is returned without
      // being stored in the map.
      existingValue = defaultValue.get();
      try {
        if (existingValue == null) {
          throw new NullPointerException("default value must not be null");
        }
      } catch (NoSuchElementException nse) {
        throw passThrough(nse);
      }
    }
    return existingValue;
  }

  default @NotNull Optional<V> getAsOptional(@NotNull K key) {
    return Optional.ofNullable(getOrNull(key));
  }

  @Override
  default @NotNull ObjectIterable<RMap.Entry<K, V>> distinct() {
    // Keys are unique in a map, so its entries are already distinct and the map itself is
    // returned.
    return this;
  }

  /**
   * Returns the given {@link NoSuchElementException} as is.
   */
  private static NoSuchElementException passThrough(NoSuchElementException nse) {
    return nse;
  }
}
