/*
 * Holds the shared helpers behind the map classes: null checks for keys and values, content-based
 * hashing and equality for any RMap, and reader callbacks that build a java.util HashMap or
 * LinkedHashMap while serialized maps are read. InternalMap calls the null checks and the hash and
 * equality helpers, and the reader callbacks are exposed as constants.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.underthehood.ValueReader;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.Nullable;

public final class InternalMapSugar {

	public static final ValueReader.Creator<HashMap<Object, Object>> MAP_CREATOR =
		capacity -> {
			// A capacity of -1 is treated as having no size hint, so the default constructor is
			// used.
			if (capacity == -1) return new HashMap<>();
			return new HashMap<>(capacity);
		};

	public static final ValueReader.MapInjector<HashMap<Object, Object>, Object, Object> MAP_INJECTOR =
		(map, entryId, key, value) -> {
			map.put(key, value);
			return map;
		};

	/**
	 * Returns the map unchanged, whatever the entry count.
	 */
	public static final ValueReader.Trimmer<HashMap<Object, Object>> MAP_TRIMMER =
		(map, entryCount) -> map;

	/**
	 * The linked variant keeps entries in the order they were read.
	 */
	public static final ValueReader.Creator<LinkedHashMap<Object, Object>> LINKED_MAP_CREATOR =
		capacity -> {
			if (capacity == -1) return new LinkedHashMap<>();
			return new LinkedHashMap<>(capacity);
		};

	public static final ValueReader.MapInjector<LinkedHashMap<Object, Object>, Object, Object> LINKED_MAP_INJECTOR =
		(map, entryId, key, value) -> {
			map.put(key, value);
			return map;
		};

	public static final ValueReader.Trimmer<LinkedHashMap<Object, Object>> LINKED_MAP_TRIMMER =
		(map, entryCount) -> map;

	private InternalMapSugar() {}

	static <K> void checkKeyNotNull(K key) {
		if (key == null) {
			throw new NullPointerException("key is null");
		}
	}

	static <V> void checkValueNotNull(V value) {
		if (value == null) {
			throw new NullPointerException("value is null");
		}
	}

	/**
	 * The hash is the sum of the entry hashes, so the order does not matter. For example, entries
	 * hashing to 3 and 5 give 8 in either order, and overflow simply wraps around.
	 */
	public static <K, V> int hashCode(RMap<K, V> map) {
		if (map.isEmpty()) {
			return 0;
		}
		int hash = 0;
		for (RMap.Entry<K, V> entry : map) {
			hash += entry.hashCode();
		}
		return hash;
	}

	/**
	 * After checking identity, type and size, every key of this map must be found in the other map
	 * with an equal value. Map values are never null, so a null from getOrNull means the key is
	 * missing. Equal sizes plus all keys found imply that both maps have the same key set.
	 */
	public static <K, V> boolean equals(RMap<K, V> map, Object other) {
		if (other == map) return true;
		if (!(other instanceof RMap)) {
			return false;
		}
		RMap otherMap = (RMap) other;
		if (otherMap.size() != map.size()) {
			return false;
		}
		for (RMap.Entry<K, V> entry : map) {
			@Nullable Object otherValue = otherMap.getOrNull(entry.key());
			if (otherValue == null || !entry.value().equals(otherValue)) {
				return false;
			}
		}
		return true;
	}

}
