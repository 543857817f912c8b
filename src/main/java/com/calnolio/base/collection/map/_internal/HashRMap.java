/*
 * Adapts a JDK HashMap to the RMap interface by passing size and lookups straight to it. Entries
 * are exposed through an ObjectIterator that wraps each JDK entry as it is reached. The key view,
 * the value view and the static writeEntries serializer all read the same wrapped map, so they
 * reflect its current contents rather than a snapshot.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

abstract class HashRMap<K, V>  extends AbstractRMap<K, V> {
	@NoSuperJava
	static <K, V> void writeEntries(HashRMap<K, V> map, ValueWriter sink, GenericWriter[] genericWriters) throws IOException {
		// Passes the entry count first, then an iterator that maps each JDK entry to an
		// RMap.Entry; genericWriters must hold at least two elements, the first and second passed
		// after the iterator.
		sink.writeMap(
				map.map.size(),
				JdkCollectionBridge.asYdkObjectIterable(map.map.entrySet())
						.map(jdkEntry -> RMap.Entry.of(jdkEntry.getKey(), jdkEntry.getValue()))
						.iterator(),
				genericWriters[0],
				genericWriters[1]);
	}


	HashRMap(HashMap<K, V> map) {
		this.map = map;
	}
	
	
	// Quick implementations
	// --------------------
	
	@Override
	public int size() {
		return map.size();
	}

	
	@Override
	public boolean containsKey(@NotNull K key) {
		// Null keys are rejected here, even though HashMap itself would accept them.
		InternalMapSugar.checkKeyNotNull(key);
		return map.containsKey(key);
	}
	
	
	@Override
	public V getOrNull(@NotNull K key) {
		InternalMapSugar.checkKeyNotNull(key);
		return map.get(key);
	}

	
	// Entry iterator + views
	// --------------------
	
	@Override
	public final @NotNull ObjectIterator<Entry<K, V>> iterator() {
		return new ObjectIterator<>() {
			@Override
			public boolean hasNext() {
				return entryIterator.hasNext();
			}

			@Override
			public @NotNull Entry<K, V> next() {
				var jdkEntry = entryIterator.next();
				// Wraps the JDK entry without copying it, so key() and value() read it at call
				// time.
				return new AbstractRMapEntry<K, V>() {

					@Override
					public @NotNull K key() {
						return jdkEntry.getKey();
					}

					@Override
					public @NotNull V value() {
						return jdkEntry.getValue();
					}
					
				};
			}

			// Created when iterator() builds this object, so each call walks the map
			// independently; HashMap's fail-fast iterator throws if the map is structurally
			// changed meanwhile.
			private final Iterator<Map.Entry<K, V>> entryIterator = map.entrySet().iterator();
		};
	}
	
	
	@Override
	public @NotNull ObjectIterable<K> keys() {
		return JdkCollectionBridge.asYdkObjectIterable(map.keySet());
	}
	
	
	@Override
	public @NotNull ObjectIterable<V> values() {
		// Derived from this map's own entry iterator rather than from HashMap.values().
		return map(Entry::value);
	}
	
	
	// Fields
	// --------------------
	
	private final HashMap<K, V> map;
	
}
