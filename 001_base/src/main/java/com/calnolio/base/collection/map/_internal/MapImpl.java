/*
 * Base for objectbase-managed maps kept in a java.util.Map. The underscore methods set each
 * operation's rule: inject needs an absent key, replace and extract need a present key, and force
 * accepts either. A null result from the map means the key was absent. write emits the base
 * collection state, then the entry count and entries. The reader constructor reads the same layout
 * back, building the storage through the subclass's createHashMap.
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

abstract public class MapImpl<THIS extends RMap<K, V>, K, V>
    extends InternalIterableCollection<RMap.Entry<K, V>, MapChangeManager>
    implements ObjectbasedMap<THIS, K, V> {

    /**
     * Because a null result from put, get or remove is read as absence, null values would be
     * misread.
     */
    final Map<K, V> map;

    static public final BeamInfo<MapImpl> BEAM_INFO = BeamInfo.ofAbstract(MapImpl.class, 779, 4774);

    MapImpl(final Map<K, V> map) {
        this.map = map;
    }

    /**
     * Fills the map at construction; a repeated key throws DuplicateElementException.
     */
    MapImpl(final Map<K, V> map, @NotNull final ObjectIterable<RMap.Entry<K, V>> entries) {
        this.map = map;
        putEntries(entries);
    }

    MapImpl(Map<K, V> map, @NotNull final ObjectIterator<RMap.Entry<K, V>> entries) {
        this.map = map;
        putEntries(entries);
    }

    @NoSuperJava
    MapImpl(final BeamableObjectReader reader, final GenericReader[] genericReaders) throws IOException {
        super(reader);
        this.map = reader.position("value")
                         .readMap(this::createHashMap,
                                  InternalMapSugar.MAP_INJECTOR,
                                  InternalMapSugar.MAP_TRIMMER,
                                  genericReaders[0],
                                  genericReaders[1]);
    }

    @NoSuperJava
    static <K, V> void write(final MapImpl<?, K, V> thiz,
                             final ValueWriter writer,
                             final GenericWriter[] genericWriters) throws IOException {
        // Base state first, then the count and entries, the layout the reader constructor expects.
        InternalIterableCollection.$write(thiz, writer);
        writer.writeMap(thiz.size(), thiz.iterator(), genericWriters[0], genericWriters[1]);
    }

    @Override
    public final int _size() {
        return this.map.size();
    }

    @Override
    public final boolean _containsKey(final K key) {
        return this.map.containsKey(key);
    }

    @Nullable
    @Override
    public final V _getOrNull(@NotNull final K key) {
        return this.map.get(key);
    }

    @NotNull
    @Override
    public final ObjectIterator<RMap.Entry<K, V>> _iterator() {
        return new EntryIterator();
    }

    @Override
    public final void _inject(@NotNull final K key, @NotNull final V value) {
        // Puts first and undoes on conflict. Example: with "a"→1, inject("a", 2) stores 2, sees
        // previous 1, stores 1 again and throws, leaving "a"→1.
        final var previous = this.map.put(key, value);
        if (previous != null) {
            // restore the previous map state to not mutate the map on error
            this.map.put(key, previous);
            throw duplicateKeyException(key);
        }
    }

    @Override
    public final void _injectAll(@NotNull final ObjectIterable<RMap.Entry<K, V>> entries) {
        // Entries are handled one at a time. With "a" already present, injecting [b→1, a→2] keeps
        // b→1, restores the old value of a, then throws.
        for (final var entry : entries) {
            final var previous = this.map.put(entry.key(), entry.value());
            if (previous != null) {
                // restore the previous map state to not mutate the map on error
                this.map.put(entry.key(), previous);
                throw duplicateKeyException(entry.key());
            }
        }
    }

    @Override
    public final void _replace(@NotNull final K key, @NotNull final V value) {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
        // Throwing inside compute leaves the map unchanged for an absent key; a present key gets
        // the new value.
        this.map.compute(key, (k, v) -> {
            if (v == null) {
                throw new NoSuchElementException("not in map: '" + k + "'");
            }
            return value;
        });
    }

    @Nullable
    @Override
    public final V _force(@NotNull final K key, @NotNull final V value) {
        // Inserts or overwrites; returns the previous value, or null if the key was new.
        return this.map.put(key, value);
    }

    @Override
    public final void _forceAll(@NotNull final ObjectIterable<RMap.Entry<K, V>> entries) {
        // Overwrites without checks; if a key repeats, its last entry wins.
        for (final var entry : entries) {
            this.map.put(entry.key(), entry.value());
        }
    }

    @NotNull
    @Override
    public final V _extract(@NotNull final K key) {
        // A null from remove means the key was absent, so extract throws instead of returning
        // null.
        final var removed = this.map.remove(key);
        if (removed == null) {
            throw missingKeyException(key);
        }
        return removed;
    }

    @Override
    public final void _extractAll(final ObjectIterable<? extends K> keys) {
        // Keys are removed in order. Keys before a missing one stay removed when the exception is
        // thrown.
        for (final var key : keys) {
            final var removed = this.map.remove(key);
            if (removed == null) {
                throw missingKeyException(key);
            }
        }
    }

    @Override
    public final void _clear() {
        this.map.clear();
    }

    @Nullable
    final V removeValue(@NotNull final K key) {
        return this.map.remove(key);
    }

    @Override
    public final V _absentReturningValue(@NotNull final K key) {
        // Removes the key if present and returns its old value; null means it was already absent.
        Objects.requireNonNull(key);
        return this.map.remove(key);
    }

    @NotNull
    @Override
    public final V _presentReturningValue(@NotNull final K key,
                                          @NotNull final Supplier<@NotNull V> valueSupplier) {
        // The supplier runs only when the key is absent. A null result throws from requireNonNull,
        // and computeIfAbsent then stores nothing.
        return this.map.computeIfAbsent(key, k -> Objects.requireNonNull(valueSupplier.get()));
    }

    @Override
    public final void o_initTransientContent() {
        ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
    }

    /**
     * Entries live in the map, not in indexed fields; _fieldCount reports zero fields.
     */
    @Override
    public final Object _getFieldValue(final int index) {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final void _setFieldValue(final int index, final Object newValue) {
        throw new IllegalStateException("not meant to be called");
    }

    @Override
    public final int _fieldCount() {
        return 0;
    }

    /**
     * Supplies the storage for the reader constructor, given the size as its argument.
     */
    abstract HashMap<Object, Object> createHashMap(int size);

    /**
     * Goes through the public containsKey rather than reading the map directly.
     */
    final void checkAbsent(@NotNull final K key) {
        if (this.containsKey(key)) {
            throw duplicateKeyException(key);
        }
    }

    final NoSuchElementException missingKeyException(@NotNull final K key) {
        return new NoSuchElementException("key not present: " + key);
    }

    private void putEntries(final ObjectIterable<RMap.Entry<K, V>> entries) {
        putEntries(entries.iterator());
    }

    /**
     * Unlike inject, a duplicate here is not rolled back; the later value stays stored when the
     * exception is thrown.
     */
    private void putEntries(final ObjectIterator<RMap.Entry<K, V>> entries) {
        while (entries.hasNext()) {
            final var entry = entries.next();
            final var previous = this.map.put(entry.key(), entry.value());
            if (previous != null) {
                throw duplicateKeyException(entry.key());
            }
        }
    }

    private DuplicateElementException duplicateKeyException(@NotNull final K key) {
        return new DuplicateElementException("key already present: '" + key + "'");
    }

    /**
     * Iterates the live entry set and wraps each entry without copying; toString renders an entry
     * as "key->value".
     */
    private final class EntryIterator implements ObjectIterator<RMap.Entry<K, V>> {
        private final Iterator<Map.Entry<K, V>> delegate =
            MapImpl.this.map.entrySet().iterator();

        @Override
        @NotNull
        public RMap.Entry<K, V> next() {
            final var entry = this.delegate.next();
            return new AbstractRMapEntry<>() {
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
            return this.delegate.hasNext();
        }
    }

}
