/*
 * Wraps a writable map so it can be filled through the usual map methods and then turned, once,
 * into a result by a conversion function. Each mutating method first checks that the builder has
 * not been built and then forwards to the delegate, returning this for chaining where the
 * interface does. doBuild closes the builder and hands the delegate to the conversion. Reads such
 * as size, iterator, containsKey and getOrNull are unguarded and keep working on the same delegate
 * afterwards.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.sugar.Checks;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractIMapBuilder<THIS extends RMapMethods<K, V>, K, V, W_MAP extends WMapMethods<?, K, V>, I_MAP> implements WMapMethods<THIS, K, V> {
  /**
   * delegate object
   */
  private final W_MAP map;

  /**
   * Turns the filled delegate into the final map and is applied only from doBuild.
   */
  private final Function<W_MAP, I_MAP> builder;

  /**
   * Stays false until doBuild runs; once it is true, each mutating call fails the state check.
   */
  private boolean built;

  protected AbstractIMapBuilder(W_MAP map, Function<W_MAP, I_MAP> builder) {
    this.map = map;
    this.builder = builder;
  }

  @Override
  public final int size() {
    return map.size();
  }

  @SuppressWarnings("unchecked")
  @Override
  public final THIS inject(@NotNull K key, @NotNull V value) {
    checkNotBuilt();
    map.inject(key, value);
    return ((THIS) this);
  }

  @Override
  public @Nullable V forceReturningOldValue(@NotNull K key, @NotNull V value) {
    checkNotBuilt();
    return map.forceReturningOldValue(key, value);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final THIS replace(@NotNull K key, @NotNull V value) {
    checkNotBuilt();
    map.replace(key, value);
    return ((THIS) this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final THIS extract(@NotNull K key) {
    checkNotBuilt();
    map.extract(key);
    return ((THIS) this);
  }

  @SuppressWarnings("unchecked")
  @Override
  public THIS reset(@NotNull ObjectIterable<RMap.Entry<K, V>> init) {
    checkNotBuilt();
    map.reset(init);
    return ((THIS) this);
  }

  @Override
  public final @NotNull V presentReturningValue(@NotNull K key, @NotNull Supplier<@NotNull V> ifAbsent) {
    checkNotBuilt();
    return map.presentReturningValue(key, ifAbsent);
  }

  @Override
  public final @NotNull V extractReturningValue(@NotNull K key) {
    checkNotBuilt();
    return map.extractReturningValue(key);
  }

  @Override
  public final @Nullable V absentReturningValue(@NotNull K key) {
    checkNotBuilt();
    return map.absentReturningValue(key);
  }

  @SuppressWarnings("unchecked")
  @Override
  public final THIS clear() {
    checkNotBuilt();
    map.clear();
    return ((THIS) this);
  }

  @Override
  public final @NotNull ObjectIterator<RMap.Entry<K, V>> iterator() {
    return map.iterator();
  }

  @Override
  public final boolean containsKey(@NotNull K key) {
    // A null key fails here with NullPointerException before it reaches the delegate.
    return map.containsKey(Objects.requireNonNull(key));
  }

  @Override
  public final @Nullable V getOrNull(@NotNull K key) {
    return map.getOrNull(key);
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    // Only RMap instances can be equal to the builder, and the delegate decides the actual
    // comparison.
    return other instanceof RMap && map.equals(other);
  }

  @Override
  public final int hashCode() {
    return map.hashCode();
  }

  protected final I_MAP doBuild() {
    checkNotBuilt();
    // The flag is set before the conversion runs, so a second doBuild fails even if the first
    // conversion threw.
    built = true;
    return builder.apply(map);
  }

  private void checkNotBuilt() {
    Checks.checkState(!built);
  }
}
