/*
 * Write operations for maps, where most convenience forms are defaults built on a few abstract
 * primitives: inject, replace, forceReturningOldValue, extract, extractReturningValue, clear,
 * reset, presentReturningValue and absentReturningValue. Each chaining variant calls its
 * ...Returning twin, discards the result and returns this cast to THIS, so an implementor must use
 * its own type as THIS. The bulk forms loop over their input and call the single-key method once
 * per element.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.RMap;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WMapMethods<THIS extends RMapMethods<K, V>, @NotNull K, @NotNull V> extends RMapMethods<K, V> {
	
	// inject(key, value)
	// --------------------
	
	/**
	 * Inserts the given entry to the map.
	 */
	THIS inject(@NotNull K key, @NotNull V value);
	
	/**
	 * Returns the value argument itself rather than reading the map again after inject.
	 */
	default @NotNull V injectReturningValue(@NotNull K key, @NotNull V value) {
		inject(key, value);
		return value;
	}
	
	// putAll(iterable)
	// --------------------
	
	/**
	 * Inserts all of the given entries.
	 */
	default THIS injectAll(ObjectIterable<RMap.Entry<@NotNull K, @NotNull V>> entries) {
		// Entries are inserted one at a time in the iterable's order. If an inject fails partway,
		// the entries before it stay inserted.
		entries.forEach(e -> inject(e.key(), e.value()));
		return (THIS) this;
	}
	
	// replace(key, value)
	// --------------------
	
	THIS replace(@NotNull K key, @NotNull V value);

	// force(key, value)
	// --------------------
	
	default THIS force(@NotNull K key, @NotNull V value) {
		forceReturningOldValue(key, value);
		return (THIS) this;
	}
	
	@Nullable V forceReturningOldValue(@NotNull K key, @NotNull V value);
	
	/**
	 * Values are declared non-null, so a null old value can only mean the key had no entry. This
	 * therefore returns true exactly when force added a new key.
	 */
	default boolean forceReturningWasAbsent(@NotNull K key, @NotNull V value) {
		V oldValue = forceReturningOldValue(key, value);
		return oldValue == null;
	}
	
	
	// remove(key)
	// --------------------
	
	/**
	 * Removes the entry by the given key.
	 */
	THIS extract(@NotNull K key);
	
	/**
	 * Declared non-null, unlike absentReturningValue, whose null result means the key had no
	 * entry.
	 */
	@NotNull V extractReturningValue(@NotNull K key);

	
	// removeAll(keys)
	// --------------------
	
	/**
	 * Removes all of the given keys.
	 */
	default THIS extractAll(ObjectIterable<? extends K> keys) {
		keys.forEach(this::extract);
		return (THIS) this;
	}
	
	
	// clear()
	// --------------------
	
	/**
	 * Remove all entries from this map.
	 */
	THIS clear();

	
	// reset(newEntries)
	// --------------------
	
	THIS reset(@NotNull ObjectIterable<RMap.Entry<K, V>> newEntries);

	
	// computeIfAbsent
	// --------------------
	
	default THIS present(@NotNull K key, @NotNull Supplier<@NotNull V> computeFunction) {
		presentReturningValue(key, computeFunction);
		return (THIS) this;
	}
	
	@NotNull V presentReturningValue(@NotNull K key, @NotNull Supplier<@NotNull V> computeFunction);
	
	
	// absent(key)
	// --------------------
	
	default THIS absent(@NotNull K key) {
		absentReturningValue(key);
		return (THIS) this;
	}
	
	
	@Nullable V absentReturningValue(@NotNull K key);
	
	/**
	 * Uses the same null convention as forceReturningWasAbsent: a non-null previous value means
	 * the key had an entry.
	 */
	default boolean absentReturningWasPresent(@NotNull K key) {
		V previousValue = absentReturningValue(key);
		return previousValue != null;
	}
	
	// absentAll(keys)
	// --------------------
	
	default THIS absentAll(ObjectIterable<? extends K> keys) {
		keys.forEach(this::absent);
		return (THIS) this;
	}
	
	
	// absentIf(filter)
	// --------------------
	
	default THIS absentIf(Predicate<? super K> filter) {
		// Matching keys are first collected into a WList and removed only afterwards, so the map
		// is not changed while its own entries are still being iterated.
		map(RMap.Entry::key)
				.filter(filter)
				.collect(WList.collector())
				.forEach(this::extract);
		return (THIS) this;
	}
	
}
