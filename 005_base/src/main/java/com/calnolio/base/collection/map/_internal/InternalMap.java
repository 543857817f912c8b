/*
 * Implements the RMap operations for a map that either keeps its entries in its own backing Map
 * or, when _isObjectbased() is true, routes reads, iteration and writes through the
 * MapChangeManager of the current transaction's objectbase. Each public mutator reserves a
 * revision with calcNextRevision and hands it to a private worker. The worker then takes one of
 * two exclusive paths. With change listeners present, it builds a MapChangeEvent, fires
 * will-change, applies the change and fires changed. Otherwise it applies the change and fires an
 * invalidation carrying the new revision. runChange and callChange are the points where writes
 * choose between the local underscore operations and the manager, and replayEvent reuses the same
 * workers to mirror another map's events.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.map.MapChangeEvent;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.scotty.underthehood.objectbase.MapChangeManager;
import com.calnolio.base.scotty.underthehood.objectbase.Objectbase;
import com.calnolio.base.scotty.underthehood.objectbase.Txn;
import com.calnolio.base.sugar.ShouldNeverHappenException;
import com.calnolio.base.superjava.NoSuperJava;

import java.io.IOException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract base whose subclasses supply the Map used as local storage; THIS is the concrete map
 * type, and the fluent mutators return this through an unchecked cast to it.
 */
public abstract class InternalMap<THIS extends RMap<K, V>,
        K, V>
        extends MapImpl<THIS, K, V>
        implements RMap<K, V> {

    /**
     * Describes this abstract type to the scotty serialization layer; the two numbers are passed
     * through unchanged.
     */
    public static final BeamInfo<InternalMap> BEAM_INFO
            = BeamInfo.ofAbstract(InternalMap.class, 779, 4775);

    InternalMap(Map<K, V> mapImpl) {
        super(mapImpl);
    }

    /**
     * Both content-taking constructors hand the storage and the initial entries, from an iterable
     * or an iterator, straight to MapImpl.
     */
    InternalMap(Map<K, V> mapImpl, @NotNull ObjectIterable<Entry<K, V>> contents) {
        super(mapImpl, contents);
    }

    InternalMap(Map<K, V> mapImpl, @NotNull ObjectIterator<Entry<K, V>> contents) {
        super(mapImpl, contents);
    }

    /**
     * Rebuilds a map from a serialized stream using the readers passed in generics; it is the
     * counterpart of writeMap.
     */
    InternalMap(BeamableObjectReader read, GenericReader[] generics) throws IOException {
        super(read, generics);
    }

    /**
     * Static write hook paired with the reader constructor; it adds no logic of its own and
     * forwards everything to MapImpl.
     */
    @NoSuperJava
    static <K, V> void writeMap(InternalMap<?, K, V> m, ValueWriter write, GenericWriter[] generics) throws IOException {
        MapImpl.a(m, write, generics);
    }

    /**
     * When objectbased, the count comes from the manager for the transaction returned by
     * Txn.current() rather than from local storage, so a transaction must be current whenever this
     * branch runs.
     */
    @Override
    public final int size() {
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            return txn.objectbase().mapChangeManager().size(this, txn);
        } else {
            return _size();
        }
    }

    @Override
    public final boolean isEmpty() {
        // isEmpty and isPresent are derived from size(), so they follow the same objectbased
        // branch; ShouldNeverHappenException passes through unwrap unchanged.
        try {
            return size() == 0;
        } catch (ShouldNeverHappenException e) {
            throw unwrap(e);
        }
    }

    @Override
    public final boolean isPresent() {
        try {
            return size() > 0;
        } catch (ShouldNeverHappenException e) {
            throw unwrap(e);
        }
    }

    /**
     * The size is always known exactly, so the map reports itself as sized without consulting
     * storage.
     */
    @Override
    public final boolean isSized() {
        return true;
    }

    @Override
    public final boolean containsKey(@NotNull K key) {
        // The key goes through InternalMapSugar before either branch, so local and objectbased
        // lookups apply the same key checks.
        InternalMapSugar.a(key);
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            return txn.objectbase().mapChangeManager().containsKey(this, key, txn);
        } else {
            return _containsKey(key);
        }
    }

    @Override
    public final V getOrNull(@NotNull K key) {
        InternalMapSugar.a(key);
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            return txn.objectbase().mapChangeManager().getOrNull(this, key, txn);
        } else {
            return _getOrNull(key);
        }
    }

    /**
     * Keys and values are not stored separately; each view is obtained by mapping the entries of
     * this map.
     */
    @Override
    @NotNull
    public final ObjectIterable<K> keys() {
        return map(Entry::key);
    }

    @Override
    @NotNull
    public final ObjectIterable<V> values() {
        return map(Entry::value);
    }

    /**
     * Like every mutator here, it reserves the next revision before doing anything else and passes
     * it to the private worker, which uses it in the event or the invalidation it fires.
     */
    @Override
    public final THIS inject(@NotNull K key, @NotNull V val) {
        injectEntry(key, val, calcNextRevision());
        return (THIS) this;
    }

    @Override
    public final THIS injectAll(ObjectIterable<Entry<@NotNull K, @NotNull V>> entries) {
        injectEntries(entries, calcNextRevision());
        return (THIS) this;
    }

    @Override
    public final @Nullable V forceReturningOldValue(@NotNull K key, @NotNull V val) {
        return forceEntry(key, val, calcNextRevision());
    }

    @Override
    public final THIS replace(@NotNull K key, @NotNull V val) {
        replaceEntry(key, val, calcNextRevision());
        return (THIS) this;
    }

    /**
     * Delegates to extractReturningValue and discards the result, so a missing key is handled
     * exactly as it is there.
     */
    @Override
    public final THIS extract(@NotNull K key) {
        extractReturningValue(key);
        return (THIS) this;
    }

    @Override
    public final @NotNull V extractReturningValue(@NotNull K key) {
        return extractEntry(key, calcNextRevision());
    }

    @Override
    public final THIS extractAll(ObjectIterable<? extends K> keys) {
        extractEntries(keys, calcNextRevision());
        return (THIS) this;
    }

    /**
     * In the local branch the supplier is called only when the key has no value, and its result is
     * stored through inject, which reserves its own revision and fires its own event. For example,
     * on {a=1}, a call for a returns 1 without calling the supplier, while a call for b whose
     * supplier yields 2 leaves {a=1, b=2} and returns 2.
     */
    @Override
    public final @NotNull V presentReturningValue(@NotNull K key,
                                                  @NotNull Supplier<@NotNull V> absentMappingFunction) {
        InternalMapSugar.a(key);
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            return txn.objectbase().mapChangeManager().presentReturningValue(this, key, absentMappingFunction, txn);
        } else {
            V current = _getOrNull(key);
            if (current == null) {
                V val = absentMappingFunction.get();
                inject(key, val);
                return val;
            } else {
                return current;
            }
        }
    }

    /**
     * Unlike extractReturningValue, this returns null for a missing key rather than failing; see
     * absentEntry.
     */
    @Override
    public final @Nullable V absentReturningValue(@NotNull K key) {
        return absentEntry(key, calcNextRevision());
    }

    @Override
    public final THIS reset(@NotNull ObjectIterable<Entry<@NotNull K, @NotNull V>> entries) {
        resetEntries(entries, calcNextRevision());
        return (THIS) this;
    }

    /**
     * Re-applies an event from another map after converting its keys and values with the two
     * mappers. It uses the event's own newRevision instead of calcNextRevision, so this map's
     * revisions follow the source map's. REPLACE uses only the first new entry, EXTRACT uses the
     * keys of the old entries, and any other type ends in ShouldNeverHappenException.
     */
    final <SOURCE_K, SOURCE_V> void replayEvent(MapChangeEvent<SOURCE_K, SOURCE_V> event,
                                                Function<@NotNull SOURCE_K, @NotNull K> keyMapper,
                                                Function<@NotNull SOURCE_V, @NotNull V> valMapper) {
        try {
            switch (event.type()) {
                case INJECT:
                    injectEntries(event.newEntries().map(e -> Entry.of(keyMapper.apply(e.key()), valMapper.apply(e.value()))), event.newRevision());
                    break;
                case REPLACE:
                    Entry<SOURCE_K, SOURCE_V> replaced = event.newEntries().first();
                    replaceEntry(keyMapper.apply(replaced.key()), valMapper.apply(replaced.value()), event.newRevision());
                    break;
                case EXTRACT:
                    extractEntries(event.oldEntries().map(Entry::key).map(keyMapper), event.newRevision());
                    break;
                case RESET:
                    resetEntries(event.newEntries().map(e -> Entry.of(keyMapper.apply(e.key()), valMapper.apply(e.value()))), event.newRevision());
                    break;
                case CLEAR:
                    clearEntries(event.newRevision());
                    break;
                default:
                    throw new ShouldNeverHappenException();
            }
        } catch (ShouldNeverHappenException e) {
            throw unwrap(e);
        }
    }

    @Override
    public final THIS clear() {
        clearEntries(calcNextRevision());
        return (THIS) this;
    }

    @Override
    public final @NotNull THIS onMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        injectWillChangeListener(listener);
        return (THIS) this;
    }

    @Override
    public final @NotNull THIS offMapWillChange(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        extractWillChangeListener(listener);
        return (THIS) this;
    }

    @Override
    public final @NotNull THIS onInvalid(@NotNull InvalidationListener listener) {
        injectInvalidationListener(listener);
        return (THIS) this;
    }

    @Override
    public final @NotNull THIS offInvalid(@NotNull InvalidationListener listener) {
        extractInvalidationListener(listener);
        return (THIS) this;
    }

    @Override
    public final @NotNull THIS onMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        injectChangedListener(listener);
        return (THIS) this;
    }

    @Override
    public final @NotNull THIS offMapChanged(@NotNull Consumer<MapChangeEvent<K, V>> listener) {
        extractChangedListener(listener);
        return (THIS) this;
    }

    /**
     * Returns the same manager that all objectbased branches in this class obtain through
     * Txn.current().
     */
    @Override
    public final MapChangeManager o_changeManager(Objectbase objectbase) {
        return objectbase.mapChangeManager();
    }

    /**
     * Hashing and equality are delegated to InternalMapSugar, which receives this map as a whole.
     */
    @Override
    public final int hashCode0() {
        return InternalMapSugar.hashCode(this);
    }

    @Override
    public final boolean equals0(@NotNull Object o) {
        return InternalMapSugar.equals(this, o);
    }

    /**
     * Iteration follows the same branch as the reads, so the keys and values views also reflect
     * the objectbase when the map is objectbased.
     */
    @Override
    @NotNull
    protected final ObjectIterator<Entry<K, V>> iterator0() {
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            return txn.objectbase().mapChangeManager().iterator(this, txn);
        } else {
            return _iterator();
        }
    }

    /**
     * With listeners, will-change fires before the write, so listeners can still observe the old
     * state, and changed fires after it. Invalidation is fired only on the path without listeners.
     * Both paths write through _force or the manager's inject.
     */
    private void injectEntry(@NotNull K key, @NotNull V val, int nextRevision) {
        InternalMapSugar.a(key);
        InternalMapSugar.b(val);
        b(key);
        if (hasChangeListeners()) {
            try {
                MapChangeEvent<K, V> event = MapChangeEvent.ofInject(this, revision(), nextRevision,
                        IList.of(Entry.of(key, val)));
                fireWillChange(event);
                runChange(
                        () -> _force(key, val),
                        (mm, txn) -> mm.inject(this, key, val, txn)
                );
                fireChanged(event);
            } catch (ShouldNeverHappenException e) {
                throw unwrap(e);
            }
        } else {
            runChange(
                    () -> _force(key, val),
                    (mm, txn) -> mm.inject(this, key, val, txn)
            );
            fireInvalidated(nextRevision);
        }
    }

    /**
     * An empty input returns before any event or invalidation, so the reserved revision goes
     * unused. The loop walks the source once and copies each entry into an IList, so the event and
     * the write both work from that same list.
     */
    private void injectEntries(ObjectIterable<Entry<@NotNull K, @NotNull V>> entries, int nextRevision) {
        if (entries.isPresent()) {
            IListBuilder<Entry<@NotNull K, @NotNull V>> b = IListBuilder.of();
            WSet<K> uniqueK = WSet.of();
            for (Entry<@NotNull K, @NotNull V> e : entries) {
                b.inject(e);
                K key = e.key();
                uniqueK.inject(key);
                b(key);
            }
            if (b.isPresent()) {
                try {
                    IList<Entry<@NotNull K, @NotNull V>> contents = b.build();
                    if (hasChangeListeners()) {
                        MapChangeEvent<K, V> event = MapChangeEvent.ofInject(this, revision(), nextRevision, contents);
                        fireWillChange(event);
                        runChange(
                                () -> _forceAll(contents),
                                (mm, txn) -> mm.injectAll(this, contents, txn)
                        );
                        fireChanged(event);
                    } else {
                        runChange(
                                () -> _forceAll(contents),
                                (mm, txn) -> mm.injectAll(this, contents, txn)
                        );
                        fireInvalidated(nextRevision);
                    }
                } catch (ShouldNeverHappenException e) {
                    throw unwrap(e);
                }
            }
        }
    }

    /**
     * With listeners, the current value is read first. If it is the very same object as val
     * (reference equality), nothing is written and nothing fires. Otherwise an absent key yields
     * an INJECT event and a present one a REPLACE event. For example, forcing k=v2 on {k=v1} fires
     * REPLACE(v1 to v2) and returns v1. Without listeners, callChange returns the old value from
     * the write itself, and invalidation is skipped only when that value is val.
     */
    private @Nullable V forceEntry(@NotNull K key, @NotNull V val, int nextRevision) {
        InternalMapSugar.a(key);
        InternalMapSugar.b(val);
        if (hasChangeListeners()) {
            @Nullable V current = getOrNull(key);
            try {
                if (current == val) {
                    return current;
                } else {
                    MapChangeEvent<K, V> event;
                    if (current == null) {
                        event = MapChangeEvent.ofInject(this, revision(), nextRevision, IList.of(Entry.of(key, val)));
                    } else {
                        event = MapChangeEvent.ofReplace(this, revision(), nextRevision, key, current, val);
                    }
                    fireWillChange(event);
                    runChange(
                            () -> _force(key, val),
                            (mm, txn) -> mm.forceReturningOldValue(this, key, val, txn)
                    );
                    fireChanged(event);
                    return current;
                }
            } catch (ShouldNeverHappenException e) {
                throw unwrap(e);
            }
        } else {
            @Nullable V returnValue = callChange(
                    () -> _force(key, val),
                    (mm, txn) -> mm.forceReturningOldValue(this, key, val, txn)
            );
            try {
                if (returnValue != val) {
                    fireInvalidated(nextRevision);
                }
            } catch (ShouldNeverHappenException e) {
                throw unwrap(e);
            }
            return returnValue;
        }
    }

    /**
     * The lookup runs before any event. A missing key raises NoSuchElementException naming the
     * key, and a value that is the same object as val returns early, so no event or invalidation
     * is fired in either case.
     */
    private void replaceEntry(@NotNull K key, @NotNull V val, int nextRevision) {
        InternalMapSugar.a(key);
        InternalMapSugar.b(val);
        @Nullable V old = getOrNull(key);
        try {
            if (old == null) {
                throw new NoSuchElementException("not in map: '" + key + "'");
            } else if (old == val) {
                return;
            }
        } catch (ShouldNeverHappenException e) {
            throw unwrap(e);
        }

        if (hasChangeListeners()) {
            MapChangeEvent<K, V> event = MapChangeEvent.ofReplace(this, revision(), nextRevision, key, old, val);
            fireWillChange(event);
            runChange(
                    () -> _force(key, val),
                    (mm, txn) -> mm.replace(this, key, val, txn)
            );
            fireChanged(event);
        } else {
            runChange(
                    () -> _force(key, val),
                    (mm, txn) -> mm.replace(this, key, val, txn)
            );
            fireInvalidated(nextRevision);
        }
    }

    /**
     * With listeners, the old value is read before removal because the event and the return value
     * both need it. A missing key throws the result of c(key) before any event. Without listeners,
     * the removed value comes back from callChange instead.
     */
    private @NotNull
    V extractEntry(@NotNull K key, int nextRevision) {
        InternalMapSugar.a(key);
        if (hasChangeListeners()) {
            @Nullable V old = getOrNull(key);
            try {
                if (old == null) {
                    throw c(key);
                } else {
                    MapChangeEvent<K, V> event = MapChangeEvent.ofExtract(this, revision(), nextRevision, IList.of(Entry.of(key, old)));
                    fireWillChange(event);
                    runChange(
                            () -> _extract(key),
                            (mm, txn) -> mm.extractReturningValue(this, key, txn)
                    );
                    fireChanged(event);
                    return old;
                }
            } catch (ShouldNeverHappenException e) {
                throw unwrap(e);
            }
        } else {
            V o = callChange(
                    () -> _extract(key),
                    (mm, txn) -> mm.extractReturningValue(this, key, txn)
            );
            fireInvalidated(nextRevision);
            return o;
        }
    }

    /**
     * Returns early only when keys is sized and empty. For an unsized, empty iterable the loop
     * finds nothing and b stays empty, so nothing fires. Every key is looked up before any
     * removal, so one missing key throws and leaves the map untouched. For example, keys [a, b] on
     * {a=1, b=2, c=3} collect [(a,1), (b,2)] for the event and leave {c=3}.
     */
    private void extractEntries(ObjectIterable<? extends K> keys, int nextRevision) {
        try {
            if (keys.isSized() && !keys.isPresent()) {
                return;
            }
        } catch (ShouldNeverHappenException e) {
            throw unwrap(e);
        }
        IListBuilder<Entry<K, V>> b = IListBuilder.of();
        WSet<K> uniqueK = WSet.of();
        for (K key : keys) {
            uniqueK.inject(key);
            V old = getOrNull(key);
            try {
                if (old == null) {
                    throw c(key);
                }
            } catch (ShouldNeverHappenException e) {
                throw unwrap(e);
            }
            b.inject(Entry.of(key, old));
        }
        // The keys removed are taken from the collected entries, in the order they were supplied.
        if (b.isPresent()) {
            IList<Entry<K, V>> entries = b.build();
            ObjectIterable<K> distinctKeys = entries.map(Entry::key);
            if (hasChangeListeners()) {
                MapChangeEvent<K, V> event = MapChangeEvent.ofExtract(this, revision(), nextRevision, entries);
                fireWillChange(event);
                runChange(
                        () -> _extractAll(distinctKeys),
                        (mm, txn) -> mm.extractAll(this, distinctKeys, txn)
                );
                fireChanged(event);
            } else {
                runChange(
                        () -> _extractAll(distinctKeys),
                        (mm, txn) -> mm.extractAll(this, distinctKeys, txn)
                );
                fireInvalidated(nextRevision);
            }
        }
    }

    /**
     * With listeners, an absent key returns null with no event and no write. A present key fires
     * an EXTRACT event holding the old pair and then removes it. Without listeners, invalidation
     * fires only when callChange reports a removed value.
     */
    private @Nullable V absentEntry(@NotNull K key, int nextRevision) {
        InternalMapSugar.a(key);
        if (hasChangeListeners()) {
            @Nullable V old = getOrNull(key);
            if (old != null) {
                MapChangeEvent<K, V> event = MapChangeEvent.ofExtract(this, revision(), nextRevision, IList.of(Entry.of(key, old)));
                fireWillChange(event);
                runChange(
                        () -> _extract(key),
                        (mm, txn) -> mm.absentReturningValue(this, key, txn)
                );
                fireChanged(event);
            }
            return old;
        } else {
            V removed = callChange(
                    () -> a(key),
                    (mm, txn) -> mm.absentReturningValue(this, key, txn)
            );
            try {
                if (removed != null) {
                    fireInvalidated(nextRevision);
                }
            } catch (ShouldNeverHappenException e) {
                throw unwrap(e);
            }
            return removed;
        }
    }

    /**
     * The new entries are gathered into an IList before the map is cleared. The old entries are
     * gathered only when listeners need them for the RESET event. There is no early return, so a
     * reset always fires, even when the contents do not change.
     */
    private void resetEntries(ObjectIterable<Entry<@NotNull K, @NotNull V>> entries, int nextRevision) {
        IList<Entry<K, V>> newEntries = IList.ofAll(entries);
        if (hasChangeListeners()) {
            IList<Entry<K, V>> oldEntries = IList.ofAll((RMap) this);
            MapChangeEvent<K, V> event = MapChangeEvent.ofReset(this, revision(), nextRevision, oldEntries, newEntries);
            fireWillChange(event);
            // Clearing and then injecting all new entries is done in that order on both the local
            // and the objectbased side.
            runChange(
                    () -> { _clear(); _injectAll(newEntries); },
                    (mm, txn) -> { mm.clear(this, txn); mm.injectAll(this, newEntries, txn); }
            );
            fireChanged(event);
        } else {
            runChange(
                    () -> { _clear(); _injectAll(newEntries); },
                    (mm, txn) -> { mm.clear(this, txn); mm.injectAll(this, newEntries, txn); }
            );
            fireInvalidated(nextRevision);
        }
    }

    /**
     * An empty map returns before any event or invalidation, so clear() on an empty map fires
     * nothing even though clear() has already reserved a revision. Otherwise the CLEAR event
     * carries every current entry, gathered before the write.
     */
    private void clearEntries(int nextRevision) {
        try {
            if (!isPresent()) {
                return;
            } else if (hasChangeListeners()) {
                MapChangeEvent<K, V> event = MapChangeEvent.ofClear(this, revision(), nextRevision, IList.ofAll((RMap) this));
                fireWillChange(event);
                runChange(
                        this::_clear,
                        (mm, txn) -> mm.clear(this, txn)
                );
                fireChanged(event);
            } else {
                runChange(
                        this::_clear,
                        (mm, txn) -> mm.clear(this, txn)
                );
                fireInvalidated(nextRevision);
            }
        } catch (ShouldNeverHappenException e) {
            throw unwrap(e);
        }
    }

    /**
     * The single switch between the local write and the objectbase write; Txn.current() is read
     * when the change runs, not when the lambdas were built.
     */
    private void runChange(Runnable change,
                           BiConsumer<MapChangeManager, Txn> changeInObjectbase) {
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            changeInObjectbase.accept(txn.objectbase().mapChangeManager(), txn);
        } else {
            change.run();
        }
    }

    /**
     * Same branch as runChange, but it returns the write's own result, which lets the paths
     * without listeners get the old or removed value from the write itself without a separate
     * lookup.
     */
    private <E> E callChange(Supplier<E> change,
                             BiFunction<MapChangeManager, Txn, E> changeInObjectbase) {
        if (_isObjectbased()) {
            Txn txn = Txn.current();
            return changeInObjectbase.apply(txn.objectbase().mapChangeManager(), txn);
        } else {
            return change.get();
        }
    }

    private static ShouldNeverHappenException unwrap(ShouldNeverHappenException e) {
        // returns the exception unchanged so callers can rethrow it
        return e;
    }
}
