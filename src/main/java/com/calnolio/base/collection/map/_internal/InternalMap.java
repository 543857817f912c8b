/*
 * Implements the read and write operations of a map that either works on its own local storage or,
 * when objectbased, routes every call through the current transaction's MapChangeManager. Reads
 * such as size, containsKey, getOrNull and iteration pick the route with _isObjectbased each time
 * they run. Each public mutator takes a fresh revision from calcNextRevision and passes it to a
 * private ...AtRevision method. That method validates the input and, when listeners exist, builds
 * a MapChangeEvent, fires will-change, applies the change through applyChange or computeChange,
 * then fires changed; without listeners it applies the change and fires only an invalidation
 * carrying the new revision.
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
 * Mutators return THIS so chained calls keep the concrete map type, and every override in this
 * class is final.
 */
public abstract class InternalMap<THIS extends RMap<K, V>, K, V> extends MapImpl<THIS, K, V>
	implements RMap<K, V> {

	/**
	 * Descriptor for this abstract type, used by the beaming serializer.
	 */
	public static final BeamInfo<InternalMap> BEAM_INFO =
		BeamInfo.ofAbstract(InternalMap.class, 779, 4775);

	InternalMap(Map<K, V> fastWrappedMap) {
		super(fastWrappedMap);
	}

	InternalMap(Map<K, V> fastWrappedMap, @NotNull ObjectIterable<Entry<K, V>> entries) {
		super(fastWrappedMap, entries);
	}

	InternalMap(Map<K, V> fastWrappedMap, @NotNull ObjectIterator<Entry<K, V>> entries) {
		super(fastWrappedMap, entries);
	}

	/**
	 * Builds the map from serialized data; the readers are passed unchanged to MapImpl.
	 */
	InternalMap(BeamableObjectReader refReader, GenericReader[] valueReaders) throws IOException {
		super(refReader, valueReaders);
	}

	/** Writes the map by delegating to the MapImpl writer. */
	@NoSuperJava
	static <K, V> void writeMap(
		InternalMap<?, K, V> map,
		ValueWriter refWriter,
		GenericWriter[] valueWriters)
		throws IOException {
		write(map, refWriter, valueWriters);
	}

	@Override
	public final int size() {
		// When objectbased, the count comes from the objectbase's change manager for Txn.current()
		// instead of the local _size.
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().mapChangeManager().size(this, txn);
		}
		return _size();
	}

	@Override
	public final boolean isEmpty() {
		// isEmpty and isPresent are derived from size(), so they follow the same objectbase
		// routing.
		return size() == 0;
	}

	@Override
	public final boolean isPresent() {
		return size() > 0;
	}

	@Override
	public final boolean isSized() { return true; }

	@Override
	public final boolean containsKey(@NotNull K key) {
		// The null check runs before routing, so a null key throws NullPointerException in both
		// modes.
		InternalMapSugar.checkKeyNotNull(key);
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().mapChangeManager().containsKey(this, key, txn);
		}
		return _containsKey(key);
	}

	@Override
	public final V getOrNull(@NotNull K key) {
		InternalMapSugar.checkKeyNotNull(key);
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().mapChangeManager().getOrNull(this, key, txn);
		}
		return _getOrNull(key);
	}

	@Override
	public final @NotNull ObjectIterable<K> keys() {
		// Keys and values are lazy views mapped from this map's entries, not separate collections.
		return map(Entry::key);
	}

	@Override
	public final @NotNull ObjectIterable<V> values() {
		return map(Entry::value);
	}

	@Override
	public final THIS inject(@NotNull K key, @NotNull V value) {
		// applyChangeEvent calls the same ...AtRevision methods, but with the source event's
		// revision instead of a freshly computed one.
		injectAtRevision(key, value, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS injectAll(ObjectIterable<Entry<@NotNull K, @NotNull V>> entries) {
		injectAllAtRevision(entries, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final @Nullable V forceReturningOldValue(@NotNull K key, @NotNull V newValue) {
		return forceReturningOldValueAt(key, newValue, calcNextRevision());
	}

	@Override
	public final THIS replace(@NotNull K key, @NotNull V newValue) {
		replaceAtRevision(key, newValue, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final THIS extract(@NotNull K key) {
		// Delegates to extractReturningValue and discards the removed value.
		extractReturningValue(key);
		return (THIS) this;
	}

	@Override
	public final @NotNull V extractReturningValue(@NotNull K key) {
		return extractReturningValueAt(key, calcNextRevision());
	}

	@Override
	public final THIS extractAll(ObjectIterable<? extends K> keys) {
		extractAllAtRevision(keys, calcNextRevision());
		return (THIS) this;
	}

	@Override
	public final @NotNull V presentReturningValue(
		@NotNull K key,
		@NotNull Supplier<@NotNull V> newValueSupplier) {
		InternalMapSugar.checkKeyNotNull(key);
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().mapChangeManager()
				.presentReturningValue(this, key, newValueSupplier, txn);
		}
		// In local mode the supplier is called only when the key is missing, and its result goes
		// through inject. That inject takes a new revision, fires the listeners, and throws
		// NullPointerException if the supplier returned null.
		@Nullable V value = _getOrNull(key);
		if (value == null) {
			value = newValueSupplier.get();
			inject(key, value);
		}
		return value;
	}

	@Override
	public final @Nullable V absentReturningValue(@NotNull K key) {
		return absentReturningValueAt(key, calcNextRevision());
	}

	@Override
	public final THIS reset(@NotNull ObjectIterable<Entry<@NotNull K, @NotNull V>> newEntries) {
		resetAtRevision(newEntries, calcNextRevision());
		return (THIS) this;
	}

	/** Replays a change of a source map onto this map, mapping keys and values. */
	final <SOURCE_K, SOURCE_V> void applyChangeEvent(
		MapChangeEvent<SOURCE_K, SOURCE_V> change,
		Function<@NotNull SOURCE_K, @NotNull K> keyMapper,
		Function<@NotNull SOURCE_V, @NotNull V> valueMapper) {
		// Replays each change type with the source's newRevision. For example, with keyMapper
		// turning "a" into "A" and valueMapper multiplying by 10, an INJECT of ("a", 1) becomes
		// injectAll of ("A", 10).
		switch (change.type()) {
			case INJECT:
				injectAllAtRevision(
					change.newEntries().map(
						sourceEntry -> Entry.of(
							keyMapper.apply(sourceEntry.key()),
							valueMapper.apply(sourceEntry.value()))),
					change.newRevision());
				break;
			case EXTRACT:
				extractAllAtRevision(
					change.oldEntries().map(Entry::key).map(keyMapper),
					change.newRevision());
				break;
			case REPLACE:
				// A replace event concerns one key, so only the first new entry is read.
				Entry<SOURCE_K, SOURCE_V> newEntry = change.newEntries().first();
				replaceAtRevision(
					keyMapper.apply(newEntry.key()),
					valueMapper.apply(newEntry.value()),
					change.newRevision());
				break;
			case CLEAR:
				clearAtRevision(change.newRevision());
				break;
			case RESET:
				resetAtRevision(
					change.newEntries().map(
						sourceEntry -> Entry.of(
							keyMapper.apply(sourceEntry.key()),
							valueMapper.apply(sourceEntry.value()))),
					change.newRevision());
				break;
			default:
				// Any change type not handled above fails loudly instead of being silently
				// skipped.
				throw new ShouldNeverHappenException();
		}
	}

	@Override
	public final THIS clear() {
		clearAtRevision(calcNextRevision());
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

	@Override
	public final MapChangeManager o_changeManager(Objectbase objectbase) {
		return objectbase.mapChangeManager();
	}

	@Override
	public final int hashCode0() {
		// Equality and hashing depend only on content, through InternalMapSugar.
		return InternalMapSugar.hashCode(this);
	}

	@Override
	public final boolean equals0(@NotNull Object other) {
		return InternalMapSugar.equals(this, other);
	}

	@Override
	protected final @NotNull ObjectIterator<Entry<K, V>> iterator0() {
		// Iteration is routed like size(): through the manager with the current transaction when
		// objectbased, else through the local _iterator.
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return txn.objectbase().mapChangeManager().iterator(this, txn);
		}
		return _iterator();
	}

	private void injectAtRevision(@NotNull K key, @NotNull V value, int newRevision) {
		InternalMapSugar.checkKeyNotNull(key);
		InternalMapSugar.checkValueNotNull(value);
		// Throws on a key that is already present before any event fires, so a failed inject
		// leaves the map and its listeners untouched.
		checkNotPresent(key);
		if (hasChangeListeners()) {
			MapChangeEvent<K, V> change =
				MapChangeEvent.ofInject(this, revision(), newRevision,
					IList.of(Entry.of(key, value)));
			// will-change sees the map before the mutation and changed sees it after; the event
			// carries the current revision() as the old revision.
			fireWillChange(change);
			applyChange(
				() -> _force(key, value),
				(mgr, txn) -> mgr.inject(this, key, value, txn));
			fireChanged(change);
		} else {
			applyChange(
				() -> _force(key, value),
				(mgr, txn) -> mgr.inject(this, key, value, txn));
			fireInvalidated(newRevision);
		}
	}

	private void injectAllAtRevision(
		ObjectIterable<Entry<@NotNull K, @NotNull V>> entries,
		int newRevision) {
		// Every key is checked while the entries are copied into a list, and nothing is applied
		// until the loop finishes. So one key that is already present makes the whole call throw
		// and leaves the map unchanged, and the input is iterated only once.
		if (entries.isPresent()) {
			IListBuilder<Entry<K, V>> entryListBuilder = IListBuilder.of();
			WSet<K> keySet = WSet.of();
			for (Entry<K, V> entry : entries) {
				entryListBuilder.inject(entry);
				K key = entry.key();
				keySet.inject(key);
				checkNotPresent(key);
			}
			// If no entries were gathered, nothing is applied and no event or invalidation fires.
			if (entryListBuilder.isPresent()) {
				IList<Entry<K, V>> entryList = entryListBuilder.build();
				if (hasChangeListeners()) {
					MapChangeEvent<K, V> change =
						MapChangeEvent.ofInject(this, revision(), newRevision, entryList);
					fireWillChange(change);
					applyChange(
						() -> _forceAll(entryList),
						(mgr, txn) -> mgr.injectAll(this, entryList, txn));
					fireChanged(change);
				} else {
					applyChange(
						() -> _forceAll(entryList),
						(mgr, txn) -> mgr.injectAll(this, entryList, txn));
					fireInvalidated(newRevision);
				}
			}
		}
	}

	private V forceReturningOldValueAt(@NotNull K key, @NotNull V newValue, int newRevision) {
		InternalMapSugar.checkKeyNotNull(key);
		InternalMapSugar.checkValueNotNull(newValue);
		if (hasChangeListeners()) {
			// The old value is read first, to choose the event type: none means an inject event,
			// otherwise a replace event.
			@Nullable V oldValue = getOrNull(key);
			// The comparison is by identity. Forcing the instance that is already stored returns
			// it and fires nothing, while an equal but distinct instance still fires a replace.
			if (oldValue == newValue) {
				return oldValue;
			}
			MapChangeEvent<K, V> change;
			if (oldValue == null) {
				change =
					MapChangeEvent.ofInject(this, revision(), newRevision,
						IList.of(Entry.of(key, newValue)));
			} else {
				change =
					MapChangeEvent.ofReplace(this, revision(), newRevision,
						key, oldValue, newValue);
			}
			fireWillChange(change);
			applyChange(
				() -> _force(key, newValue),
				(mgr, txn) -> mgr.forceReturningOldValue(this, key, newValue, txn));
			fireChanged(change);
			return oldValue;
		} else {
			// Without listeners the old value comes back from _force or from the manager.
			// Invalidation is skipped only when that old value is the same instance as the new
			// one.
			@Nullable V oldValue =
				computeChange(
					() -> _force(key, newValue),
					(mgr, txn) -> mgr.forceReturningOldValue(this, key, newValue, txn));
			if (oldValue != newValue) {
				fireInvalidated(newRevision);
			}
			return oldValue;
		}
	}

	private void replaceAtRevision(@NotNull K key, @NotNull V newValue, int newRevision) {
		InternalMapSugar.checkKeyNotNull(key);
		InternalMapSugar.checkValueNotNull(newValue);
		@Nullable V oldValue = getOrNull(key);
		// Replace needs an existing key; an absent key throws NoSuchElementException before any
		// event.
		if (oldValue == null) {
			throw new NoSuchElementException("not in map: '" + key + "'");
		}
		// Replacing a value with the very same instance is a silent no-op and uses no revision.
		if (oldValue == newValue) {
			return;
		}
		if (hasChangeListeners()) {
			MapChangeEvent<K, V> change =
				MapChangeEvent.ofReplace(this, revision(), newRevision, key, oldValue, newValue);
			fireWillChange(change);
			applyChange(
				() -> _force(key, newValue),
				(mgr, txn) -> mgr.replace(this, key, newValue, txn));
			fireChanged(change);
		} else {
			applyChange(
				() -> _force(key, newValue),
				(mgr, txn) -> mgr.replace(this, key, newValue, txn));
			fireInvalidated(newRevision);
		}
	}

	private @NotNull V extractReturningValueAt(@NotNull K key, int newRevision) {
		InternalMapSugar.checkKeyNotNull(key);
		if (hasChangeListeners()) {
			@Nullable V oldValue = getOrNull(key);
			// The listener path needs the old value to build the event, so an absent key throws
			// keyNotPresent before will-change fires.
			if (oldValue == null) {
				throw keyNotPresent(key);
			}
			MapChangeEvent<K, V> change =
				MapChangeEvent.ofExtract(this, revision(), newRevision,
					IList.of(Entry.of(key, oldValue)));
			fireWillChange(change);
			applyChange(
				() -> _extract(key),
				(mgr, txn) -> mgr.extractReturningValue(this, key, txn));
			fireChanged(change);
			return oldValue;
		} else {
			// Without listeners the removed value comes from _extract or from the manager, and
			// invalidation always fires.
			@Nullable V oldValue =
				computeChange(
					() -> _extract(key),
					(mgr, txn) -> mgr.extractReturningValue(this, key, txn));
			fireInvalidated(newRevision);
			return oldValue;
		}
	}

	private void extractAllAtRevision(ObjectIterable<? extends K> keys, int newRevision) {
		// The early return applies only to an iterable that knows its size and is empty; an
		// unsized iterable is always iterated. Every key is looked up before anything is removed.
		// For example, with keys [a, b] and b absent, the call throws at b and a is still in the
		// map.
		if (keys.isSized() && !keys.isPresent()) {
			return;
		}
		IListBuilder<Entry<K, V>> entryListBuilder = IListBuilder.of();
		WSet<K> keySet = WSet.of();
		for (K key : keys) {
			keySet.inject(key);
			@Nullable V oldValue = getOrNull(key);
			if (oldValue == null) {
				throw keyNotPresent(key);
			}
			entryListBuilder.inject(Entry.of(key, oldValue));
		}
		if (entryListBuilder.isPresent()) {
			IList<Entry<K, V>> entryList = entryListBuilder.build();
			// The change is applied with the keys taken from the collected entry list, so the
			// input iterable is not iterated a second time.
			ObjectIterable<K> keyIterable = entryList.map(Entry::key);
			if (hasChangeListeners()) {
				MapChangeEvent<K, V> change =
					MapChangeEvent.ofExtract(this, revision(), newRevision, entryList);
				fireWillChange(change);
				applyChange(
					() -> _extractAll(keyIterable),
					(mgr, txn) -> mgr.extractAll(this, keyIterable, txn));
				fireChanged(change);
			} else {
				applyChange(
					() -> _extractAll(keyIterable),
					(mgr, txn) -> mgr.extractAll(this, keyIterable, txn));
				fireInvalidated(newRevision);
			}
		}
	}

	private @Nullable V absentReturningValueAt(@NotNull K key, int newRevision) {
		InternalMapSugar.checkKeyNotNull(key);
		if (hasChangeListeners()) {
			@Nullable V oldValue = getOrNull(key);
			// An absent key is not an error here: the method returns null and fires nothing.
			if (oldValue != null) {
				MapChangeEvent<K, V> change =
					MapChangeEvent.ofExtract(this, revision(), newRevision,
						IList.of(Entry.of(key, oldValue)));
				fireWillChange(change);
				applyChange(
					() -> _extract(key),
					(mgr, txn) -> mgr.absentReturningValue(this, key, txn));
				fireChanged(change);
			}
			return oldValue;
		} else {
			// The local path uses removeValue, and invalidation fires only when something was
			// actually removed.
			@Nullable V oldValue =
				computeChange(
					() -> removeValue(key),
					(mgr, txn) -> mgr.absentReturningValue(this, key, txn));
			if (oldValue != null) {
				fireInvalidated(newRevision);
			}
			return oldValue;
		}
	}

	private void resetAtRevision(
		ObjectIterable<Entry<@NotNull K, @NotNull V>> newEntries,
		int newRevision) {
		// The new entries are copied first, so a lazy source is evaluated once, even if it reads
		// this map.
		IList<Entry<K, V>> newEntryList = IList.ofAll(newEntries);
		if (hasChangeListeners()) {
			// The old content is snapshotted for the event before _clear runs. The reset always
			// fires, even when the old and new contents are both empty.
			IList<Entry<K, V>> oldEntries = IList.ofAll(this);
			MapChangeEvent<K, V> change =
				MapChangeEvent.ofReset(this, revision(), newRevision, oldEntries, newEntryList);
			fireWillChange(change);
			applyChange(
				() -> {
					_clear();
					_injectAll(newEntryList);
				},
				(mgr, txn) -> {
					mgr.clear(this, txn);
					mgr.injectAll(this, newEntryList, txn);
				});
			fireChanged(change);
		} else {
			applyChange(
				() -> {
					_clear();
					_injectAll(newEntryList);
				},
				(mgr, txn) -> {
					mgr.clear(this, txn);
					mgr.injectAll(this, newEntryList, txn);
				});
			fireInvalidated(newRevision);
		}
	}

	private void clearAtRevision(int newRevision) {
		// Clearing an empty map returns at once, with no events and no invalidation.
		if (!isPresent()) {
			return;
		}
		if (hasChangeListeners()) {
			MapChangeEvent<K, V> change =
				MapChangeEvent.ofClear(this, revision(), newRevision, IList.ofAll(this));
			fireWillChange(change);
			applyChange(
				this::_clear,
				(mgr, txn) -> mgr.clear(this, txn));
			fireChanged(change);
		} else {
			applyChange(
				this::_clear,
				(mgr, txn) -> mgr.clear(this, txn));
			fireInvalidated(newRevision);
		}
	}

	/** Runs the change through the objectbase's change manager if objectbased, else directly. */
	private void applyChange(Runnable changeWithoutObjectbasedTrack, BiConsumer<MapChangeManager, Txn> objectbasedChange) {
		// Txn.current() is consulted only in the objectbased branch; local changes never touch a
		// transaction.
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			objectbasedChange.accept(txn.objectbase().mapChangeManager(), txn);
		} else {
			changeWithoutObjectbasedTrack.run();
		}
	}

	/**
	 * Same routing as applyChange, but it returns the value the chosen path produces, for example
	 * the old value of a force or extract.
	 */
	private <E> E computeChange(
		Supplier<E> changeWithoutObjectbasedTrack,
		BiFunction<MapChangeManager, Txn, E> objectbasedChange) {
		if (_isObjectbased()) {
			Txn txn = Txn.current();
			return objectbasedChange.apply(txn.objectbase().mapChangeManager(), txn);
		}
		return changeWithoutObjectbasedTrack.get();
	}

}
