/*
 * Keeps a keyed collection in a java.util.Map held in the map field and implements the strict and
 * forcing map operations on top of it. The inject methods reject a key that is already present
 * with DuplicateElementException, while the force methods overwrite silently and the extract
 * methods demand that the key exists. The reader constructor and write move the base collection
 * state first and then the entries as a map, with one generic codec each for keys and values.
 * Iteration wraps the backing entry set in RMap.Entry views.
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

public abstract class MapImpl<THIS extends RMap<K, V>, K, V> extends InternalIterableCollection<RMap.Entry<K, V>, MapChangeManager> implements ObjectbasedMap<THIS, K, V> {
	
	@SuppressWarnings("rawtypes")
	public static final BeamInfo<MapImpl> BEAM_INFO = BeamInfo.ofAbstract(MapImpl.class, 779, 4774);
	
	/**
	 * Backing store that every operation delegates to; because values are treated as non-null, a
	 * null result from put or remove means the key was absent.
	 */
	final Map<K, V> map;
	
	MapImpl(Map<K, V> map) {
		this.map = map;
	}
	
	MapImpl(Map<K, V> map, @NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
		this.map = map;
		
		injectIterable(entries);
	}
	
	MapImpl(Map<K, V> map, @NotNull ObjectIterator<RMap.Entry<K, V>> entries) {
		this.map = map;
		
		injectIterator(entries);
	}
	
	@NoSuperJava
	MapImpl(BeamableObjectReader reader, GenericReader[] vs) throws IOException {
		super(reader);
		
		// The key and value readers are vs[0] and vs[1], the same order write uses, so the two
		// must change together.
		this.map = reader.position("value").<K, V>readMap(
			this::createMap,
			InternalMapSugar.MAP_INJECTOR,
			InternalMapSugar.MAP_TRIMMER,
			vs[0],
			vs[1]
		);
	}
	
	@NoSuperJava
	static <K, V> void write(MapImpl<?, K, V> setImpl, ValueWriter writer, GenericWriter[] vs) throws IOException {
		// Base collection state goes out before the entries, matching the reader constructor,
		// which calls super(reader) before reading the map.
		InternalIterableCollection.$write(setImpl, writer);
		
		writer.writeMap(
			setImpl.size(),
			setImpl.iterator(),
			vs[0],
			vs[1]
		);
	}
	
	//<editor-fold desc="simple methods">
	
	@Override
	public final int _size() {
		return map.size();
	}
	
	@Override
	public final boolean _containsKey(K key) {
		return map.containsKey(key);
	}
	
	@Nullable
	@Override
	public final V _getOrNull(@NotNull K key) {
		return map.get(key);
	}
	
	@NotNull
	@Override
	public final ObjectIterator<RMap.Entry<K, V>> _iterator() {
		return new EntryIterator();
	}
	
	//</editor-fold>
	
	//<editor-fold desc="injections">
	
	@Override
	public final void _inject(@NotNull K key, @NotNull V value) {
		// Put first and check afterwards so the lookup happens once; on a duplicate the previous
		// value is put back, so the map is left as it was before the call.
		V c = map.put(key, value);
		try {
			if(c != null) {
				map.put(key, c);
				throw duplicateKey(key);
			}
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	@Override
	public final void _injectAll(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
		// Entries are added one by one, so a duplicate stops the loop with the earlier entries
		// already inserted; for a, b, a, the first a and b stay and the second a throws.
		var i = entries.iterator();
		while(i.hasNext()) {
			var entry = i.next();
			V c = map.put(entry.key(), entry.value());
			try {
				if (c != null) {
					map.put(entry.key(), c);
					throw duplicateKey(entry.key());
				}
			} catch(IllegalStateException ex) { throw unwrap(ex); }
		}
	}
	
	//</editor-fold>
	
	//<editor-fold desc="extractions">
	
	@Override
	public final void _replace(@NotNull K key, @NotNull V value) {
		Objects.requireNonNull(key);
		Objects.requireNonNull(value);
		
		// Throwing inside the remapping function makes compute leave the map unchanged, so an
		// absent key never gets inserted here.
		map.compute(key, (_k, _v) -> {
			try {
				if(_v == null)
					throw new NoSuchElementException("not in map: '" + _k + "'");
				return value;
			} catch(IllegalStateException ex) { throw unwrap(ex); }
		});
	}
	
	@Nullable
	@Override
	public final V _force(@NotNull K key, @NotNull V value) {
		// Overwrites any existing value and returns the previous one, or null when the key was
		// new.
		return map.put(key, value);
	}
	
	@Override
	public final void _forceAll(@NotNull ObjectIterable<RMap.Entry<K, V>> entries) {
		// Later entries win: the input (k,1),(k,2) leaves k mapped to 2.
		var i = entries.iterator();
		while(i.hasNext()) {
			var entry = i.next();
			map.put(entry.key(), entry.value());
		}
	}

	@NotNull
	@Override
	public final V _extract(@NotNull K key) {
		// Remove and check in one step; removing an absent key returns null, which becomes
		// keyNotPresent.
		var o = map.remove(key);
		try {
			if (o == null) throw keyNotPresent(key);
			//noinspection unchecked
			return (V) o;
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	@Override
	public final void _extractAll(ObjectIterable<? extends K> keys) {
		// Keys before a missing one are already removed when the exception is thrown; for keys a,
		// x with only a present, a is gone and x throws.
		var i = keys.iterator();
		while(i.hasNext()) {
			var key = i.next();
			var o = map.remove(key);
			try {
				if (o == null) { throw keyNotPresent(key);}
			} catch(IllegalStateException ex) { throw unwrap(ex); }
		}
	}
	
	//</editor-fold>
	
	//<editor-fold desc="uninteresting changes">
	
	@Override
	public final void _clear() {
		map.clear();
	}
	
	@Nullable
	final V removeValue(@NotNull K key) {
		return map.remove(key);
	}
	
	@Override
	public final V _absentReturningValue(@NotNull K key) {
		Objects.requireNonNull(key);
		
		// Returns the removed value, or null when the key was not there.
		return map.remove(key);
	}
	
	@NotNull
	@Override
	public final V _presentReturningValue(@NotNull K key, @NotNull Supplier<@NotNull V> supplier) {
		// The supplier runs only for an absent key; requireNonNull makes a null result fail
		// instead of computeIfAbsent silently storing nothing and returning null.
		return map.computeIfAbsent(key, _key -> Objects.requireNonNull(supplier.get()));
	}
	
	//</editor-fold>
	
	//<editor-fold desc="objectbase internals">
	
	@Override
	public final void o_initTransientContent() {
		ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
	}
	
	@Override
	public final Object _getFieldValue(int id) {
		throw new IllegalStateException("not meant to be called");
	}
	
	@Override
	public final void _setFieldValue(int id, Object value) {
		throw new IllegalStateException("not meant to be called");
	}
	
	@Override
	public final int _fieldCount() {
		// Reports no separate fields, so the field accessors above are not used for this type; the
		// content is set up through o_initTransientContent.
		return 0;
	}
	//</editor-fold>
	
	//<editor-fold desc="helpers">
	
	abstract HashMap<Object, Object> createMap(int size);
	
	final void checkAbsent(@NotNull K key) {
		try {
			// Goes through the public containsKey rather than reading map directly.
			if (containsKey(key)) throw duplicateKey(key);
		} catch(IllegalStateException ex) { throw unwrap(ex); }
	}
	
	final NoSuchElementException keyNotPresent(@NotNull K key) {
		return new NoSuchElementException("key not present: " + key);
	}
	
	
	//</editor-fold>
	
	//<editor-fold desc="private helpers">
	
	private void injectIterable(ObjectIterable<RMap.Entry<K, V>> entries) {
		injectIterator(entries.iterator());
	}

	/**
	 * Used only by the constructors, so a duplicate key in the initial entries makes construction
	 * fail.
	 */
	private void injectIterator(ObjectIterator<RMap.Entry<K, V>> entries) {
		while(entries.hasNext()) {
			var entry = entries.next();
			V c = map.put(entry.key(), entry.value());
			try {
				if (c != null) {
					throw duplicateKey(entry.key());
				}
			} catch(IllegalStateException ex) { throw unwrap(ex); }
		}
	}
	
	private DuplicateElementException duplicateKey(@NotNull K key) {
		return new DuplicateElementException("key already present: '" + key + "'");
	}
	
	private static IllegalStateException unwrap(IllegalStateException ex) {
		return ex;
	}
	
	//</editor-fold>
	
	//<editor-fold desc="inner classes">
	
	private final class EntryIterator implements ObjectIterator<RMap.Entry<K, V>> {
		private final Iterator<Map.Entry<K, V>> delegate;
		
		private EntryIterator() {
			// Bound to the current backing map; each entry returned by next reads its key and
			// value from the live Map.Entry when asked, and toString renders it as key->value, for
			// example a->1.
			delegate = map.entrySet().iterator();
		}
		
		@NotNull
		@Override
		public RMap.Entry<K, V> next() {
			var entry = delegate.next();
			return new AbstractRMapEntry<K, V>() {
				@NotNull
				@Override
				public K key() {
					return entry.getKey();
				}
				
				@NotNull
				@Override
				public V value() {
					return entry.getValue();
				}
				
				@Override
				public String toString() {
					return key() + "->" + value();
				}
			};
		}
		
		@Override
		public boolean hasNext() {
			return delegate.hasNext();
		}
	}
	
	//</editor-fold>
}
