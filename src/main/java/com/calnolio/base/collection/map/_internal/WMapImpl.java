/*
 * A mutable hash-based map that keeps its entries in a java.util.HashMap and passes it to
 * InternalMap, which holds the shared state and does the iteration, revision tracking, change
 * application and bean reading and writing that the methods here call. The constructors choose how
 * big the first HashMap is. _clone and asIMap derive new maps from the current entries. createMap
 * lets InternalMap ask for more backing maps of the same kind.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.MapChangeEvent;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.HashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unchecked")
public final class WMapImpl<@NotNull K, @NotNull V> extends InternalMap<WMap<K, V>, K, V> implements WMap<K, V> {
	/**
	 * Ties this class to WMap.BEAM_INFO for bean (de)serialization; beamId() returns the id taken
	 * from it.
	 */
	public static final BeamInfo<WMapImpl> BEAM_INFO = BeamInfo.ofInternal(
			WMapImpl.class,
			WMap.BEAM_INFO,
			779, 4733);

	
	// Constructors
	// ====================
	
	public WMapImpl() {
		super(new HashMap<>());
		
	}
	
	
	/**
	 * When the source reports its size, the HashMap is created with that capacity, so bulk filling
	 * need not grow it step by step. Unsized sources get the default capacity.
	 */
	public WMapImpl(@NotNull ObjectIterable<RMap.@NotNull Entry<@NotNull K, @NotNull V>> source) {
		super(
				source.isSized() ? new HashMap<>(source.size()) : new HashMap<>(),
				source);
		
	}
	
	
	/**
	 * Private and used only by _clone. It takes an iterator, which cannot report a size, so the
	 * map starts at default capacity.
	 */
	private WMapImpl(@NotNull ObjectIterator<RMap.Entry<K, V>> source) {
		super(new HashMap<>(), source);
		
	}
	
	
	// Bean (de)serialization
	// ====================
	
	@SuppressWarnings({ "unused", "unchecked" })
	public WMapImpl(BeamableObjectReader source, GenericReader[] genericReaders) throws IOException {
		super(source, genericReaders);
		
	}
	
	/**
	 * Counterpart to the reader constructor above; the whole encoding is delegated to
	 * InternalMap.writeMap.
	 */
	@NoSuperJava
	public static <K, V> void $write(WMapImpl<K, V> target, ValueWriter sink, GenericWriter[] genericWriters) throws IOException {
		InternalMap.writeMap(target, sink, genericWriters);
		
	}
	
	
	/**
	 * Precondition, checked only when assertions are enabled: the map is not object-based, since
	 * the backing field is raw-cast to HashMap for HashIMap. An empty map yields EmptyIMap.get()
	 * instead of a new HashIMap.
	 */
	public IMap<K, V> asIMap() {
		assert !_isObjectbased();
		return isEmpty() ? EmptyIMap.get() : new HashIMap<>((HashMap) map);
	}
	
	
	@Override
	public WMapImpl<K, V> _clone(boolean withEntries) {
		// With entries, the clone is filled by iterating this map and then given this map's
		// revision. Without entries, it is a new empty map with whatever revision a fresh instance
		// starts at.
		if (withEntries) {
			var result = new WMapImpl<K, V>(_iterator());
			result._setRevision(_revision());
			return result;
		} else
			return new WMapImpl<>();
	}
	
	
	@Override
	public <SOURCE_K, SOURCE_V> WMap<K, V> apply(
			MapChangeEvent<SOURCE_K, SOURCE_V> change, 
			Function<@NotNull SOURCE_K, @NotNull K> keyMapper, 
			Function<@NotNull SOURCE_V, @NotNull V> valueMapper) {
		applyChangeEvent(change, keyMapper, valueMapper);
		return this;
	}
	
	
	@Override
	public BeamId beamId() {
		return BEAM_INFO.beamId();
	}
	
	
	/**
	 * -1 means no size is known and gives HashMap's default capacity. Any other value is passed
	 * through, so createMap(16) yields new HashMap<>(16).
	 */
	@Override
	HashMap<Object, Object> createMap(int initialCapacity) {
		return initialCapacity == -1 ? new HashMap<>() : new HashMap<>(initialCapacity);
	}
}
