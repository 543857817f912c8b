/*
 * Implements the keyed-collection operations of an RMap on top of the java.util.Map held in the
 * map field; subclasses pass that map into the constructors, or supply it through newMap when
 * reading. The checked operations (_inject, _injectAll, _replace, _extract, _extractAll) reject a
 * duplicate key with DuplicateElementException or a missing key with NoSuchElementException.
 * _force and _forceAll overwrite without checking. write emits the inherited collection state and
 * then the entries, and the reader constructor reads them back in that order. Values are treated
 * as non-null, so a null from put or remove is taken to mean the key was absent.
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

public abstract class MapImpl<THIS extends RMap<K, V>, K, V>
    extends InternalIterableCollection<RMap.Entry<K, V>, MapChangeManager>
    implements ObjectbasedMap<THIS, K, V> {

    public static final BeamInfo<MapImpl> BEAM_INFO = BeamInfo.ofAbstract(MapImpl.class, 779, 4774);

    /**
     * Backing store for every operation here; the reader constructor fills it through newMap.
     */
    final Map<K, V> map;

    MapImpl(Map<K, V> map) {
        this.map = map;
    }

    /**
     * Entries are copied in through putAll, so a repeated key in initialContent aborts
     * construction with DuplicateElementException.
     */
    MapImpl(Map<K, V> map, @NotNull ObjectIterable<RMap.Entry<K, V>> initialContent) {
        this.map = map;
        putAll(initialContent);
    }

    MapImpl(Map<K, V> map, @NotNull ObjectIterator<RMap.Entry<K, V>> initialContent) {
        this.map = map;
        putAll(initialContent);
    }

    @NoSuperJava
    MapImpl(BeamableObjectReader beamable, GenericReader[] readers) throws IOException {
        super(beamable);
        // Runs after super(beamable), so the inherited fields are read before "value", matching
        // the order write emits them; readers[0] and readers[1] are passed in the same order that
        // write passes writers[0] and writers[1].
        this.map = beamable.position("value").readMap(
            this::newMap, InternalMapSugar.MAP_INJECTOR, InternalMapSugar.MAP_TRIMMER, readers[0], readers[1]);
    }

    @NoSuperJava
    static <K, V> void write(MapImpl<?, K, V> map, ValueWriter writer, GenericWriter[] writers) throws IOException {
        // The inherited state must precede the entries because the reader constructor consumes it
        // first, in super(beamable).
        InternalIterableCollection.$write(map, writer);
        writer.writeMap(map.size(), map.iterator(), writers[0], writers[1]);
    }

    // region collection logic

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

    @Override
    @NotNull
    public final ObjectIterator<RMap.Entry<K, V>> _iterator() {
        return new EntryIterator();
    }

    @Override
    public final void _inject(@NotNull K key, @NotNull V value) {
        V o;
        try {
            o = map.put(key, value);
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        // put has already replaced the old value, so it is written back before throwing and the
        // map is left unchanged. Example: with a->1, _inject(a, 2) stores 2, gets 1 back, restores
        // a->1 and throws DuplicateElementException.
        if (o != null) {
            map.put(key, o);
            throw duplicate(key);
        }
    }

    @Override
    public final void _injectAll(@NotNull ObjectIterable<RMap.Entry<K, V>> elements) {
        // Not atomic: entries before a duplicate stay inserted, and only the duplicate itself is
        // rolled back.
        for (RMap.Entry<K, V> e : elements) {
            V o;
            try {
                o = map.put(e.key(), e.value());
            } catch (IllegalStateException ex) {
                throw rethrow(ex);
            }
            if (o != null) {
                map.put(e.key(), o);
                throw duplicate(e.key());
            }
        }
    }

    @Override
    public final void _replace(@NotNull K key, @NotNull V value) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        try {
            // compute stores nothing when the function throws, so an absent key raises
            // NoSuchElementException without adding an entry. The null checks above matter because
            // a null returned from this function would remove the key instead of replacing it.
            map.compute(key, (k, v) -> {
                if (v == null) {
                    throw new NoSuchElementException("not in map: '" + k + "'");
                }
                return value;
            });
        } catch (IllegalStateException ex) {
            throw rethrow(ex);
        }
    }

    @Override
    @Nullable
    public final V _force(@NotNull K key, @NotNull V value) {
        // Overwrites without any check and returns the replaced value, or null when the key was
        // new.
        return map.put(key, value);
    }

    @Override
    public final void _forceAll(@NotNull ObjectIterable<RMap.Entry<K, V>> elements) {
        // No duplicate checks, so for a key repeated in elements the last entry wins.
        for (RMap.Entry<K, V> e : elements) {
            map.put(e.key(), e.value());
        }
    }

    @Override
    @NotNull
    public final V _extract(@NotNull K key) {
        V o;
        try {
            o = map.remove(key);
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
        // A null from remove means the key was absent, given that stored values are never null.
        if (o == null) {
            throw notPresent(key);
        }
        return o;
    }

    @Override
    public final void _extractAll(ObjectIterable<? extends K> keys) {
        // Stops at the first missing key; keys removed before it stay removed.
        for (K k : keys) {
            V o;
            try {
                o = map.remove(k);
            } catch (IllegalStateException e) {
                throw rethrow(e);
            }
            if (o == null) {
                throw notPresent(k);
            }
        }
    }

    @Override
    public final void _clear() {
        map.clear();
    }

    // endregion

    // region map logic

    @Nullable
    final V remove(@NotNull K key) {
        // Unlike _extract, an absent key yields null instead of an exception.
        return map.remove(key);
    }

    @Override
    public final V _absentReturningValue(@NotNull K key) {
        // Null keys are refused up front; an absent key returns null.
        Objects.requireNonNull(key);
        return map.remove(key);
    }

    @Override
    @NotNull
    public final V _presentReturningValue(@NotNull K key, @NotNull Supplier<@NotNull V> calc) {
        // calc runs only when the key is absent, and its result is stored and returned. A null
        // from calc makes requireNonNull throw inside computeIfAbsent, which then records no
        // mapping.
        return map.computeIfAbsent(key, k -> Objects.requireNonNull(calc.get()));
    }

    // endregion

    // region implementation utils

    abstract HashMap<Object, Object> newMap(int elementCount);

    /**
     * Goes through containsKey rather than reading map directly.
     */
    final void checkAbsent(@NotNull K key) {
        try {
            if (containsKey(key)) {
                throw duplicate(key);
            }
        } catch (IllegalStateException e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds the exception without throwing it, so callers write throw notPresent(key).
     */
    final NoSuchElementException notPresent(@NotNull K key) {
        return new NoSuchElementException("key not present: " + key);
    }

    private void putAll(ObjectIterable<RMap.Entry<K, V>> elements) {
        putAll(elements.iterator());
    }

    /**
     * Unlike _inject, the replaced value is not restored before the exception leaves the
     * constructor.
     */
    private void putAll(ObjectIterator<RMap.Entry<K, V>> elements) {
        while (elements.hasNext()) {
            RMap.Entry<K, V> e = elements.next();
            V o;
            try {
                o = map.put(e.key(), e.value());
            } catch (IllegalStateException ex) {
                throw rethrow(ex);
            }
            if (o != null) {
                throw duplicate(e.key());
            }
        }
    }

    private DuplicateElementException duplicate(@NotNull K key) {
        return new DuplicateElementException("key already present: '" + key + "'");
    }

    /**
     * Returns its argument unchanged and unwrapped, so a catch block can write throw rethrow(e).
     */
    private static IllegalStateException rethrow(IllegalStateException e) {
        return e;
    }

    // endregion

    // region java overrides

    @Override
    public final int _fieldCount() {
        // No fields are reachable by index, and the index-based getter and setter below throw
        // IllegalStateException.
        return 0;
    }

    @Override
    public final Object _getFieldValue(int index) {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final void _setFieldValue(int index, Object value) {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final void o_initTransientContent() {
        ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
    }

    // endregion

    private final class EntryIterator implements ObjectIterator<RMap.Entry<K, V>> {
        /**
         * Walks the backing map's entries directly; each returned entry reads its key and value
         * through the underlying Map.Entry on every call instead of copying them.
         */
        private final Iterator<Map.Entry<K, V>> delegate = map.entrySet().iterator();

        @Override
        @NotNull
        public RMap.Entry<K, V> next() {
            Map.Entry<K, V> entry = delegate.next();
            return new AbstractRMapEntry<K, V>() {
                @Override
                @NotNull
                public K key() {
                    return entry.getKey();
                }

                @Override
                @NotNull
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

}
