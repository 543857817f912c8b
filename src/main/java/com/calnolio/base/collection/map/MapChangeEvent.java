/*
 * Describes one edit to an RMap between an old and a new revision, as a Type tag plus the entries
 * that were removed (oldEntries) and the entries that were added (newEntries). Each static factory
 * builds the same implementation class and passes an empty list for whichever side its type does
 * not use. Type can be beamed through one fixed BeamInfo, and replicate narrows the inherited
 * result to a map-specific replication.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection.ChangeEvent;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.RMap.Entry;
import com.calnolio.base.collection.map._internal.MapChangeEventImpl;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableEnum;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MapChangeEvent<K, V> extends ChangeEvent<RMap<K, V>, MapChangeEventReplication<K, V>> {

    enum Type implements BeamableEnum {
        INJECT, EXTRACT, REPLACE, CLEAR, RESET;

        // static access to the beam info

        public static final BeamInfo<Type> BEAM_INFO = BeamInfo.ofEnum(Type.class, 779, 3638);

        // beamable implementation

        @Override
        public BeamId beamId() {
            // Each constant returns its beam id from the single BEAM_INFO that was built for the
            // enum class.
            return BEAM_INFO.beamId();
        }
    }

    /**
     * An INJECT event carries only new entries, so oldEntries is an empty list.
     */
    static <K, V> MapChangeEvent<K, V> ofInject(@Nullable RMap<K, V> source, int oldRevision, int newRevision,
                                                @NotNull IList<Entry<K, V>> injectedEntries) {
        return new MapChangeEventImpl<>(source, oldRevision, newRevision, Type.INJECT, IList.of(), injectedEntries);
    }

    /**
     * A single key becomes two one-element lists: a key k changed from 1 to 2 gives oldEntries
     * [k=1] and newEntries [k=2].
     */
    static <K, V> MapChangeEvent<K, V> ofReplace(@Nullable RMap<K, V> source, int oldRevision, int newRevision,
                                                 @NotNull K key, V oldValue, V newValue) {
        return new MapChangeEventImpl<>(source, oldRevision, newRevision,
                Type.REPLACE, IList.of(Entry.of(key, oldValue)), IList.of(Entry.of(key, newValue)));
    }

    /**
     * An EXTRACT event carries only removed entries, so newEntries is empty.
     */
    static <K, V> MapChangeEvent<K, V> ofExtract(@Nullable RMap<K, V> source, int oldRevision, int newRevision,
                                                 @NotNull IList<Entry<K, V>> oldEntries) {
        return new MapChangeEventImpl<>(source, oldRevision, newRevision, Type.EXTRACT, oldEntries, IList.of());
    }

    /**
     * Both lists are passed through unchanged, so each list may hold any number of entries.
     */
    static <K, V> MapChangeEvent<K, V> ofReset(@Nullable RMap<K, V> source, int oldRevision, int newRevision,
                                              @NotNull IList<Entry<K, V>> oldEntries, @NotNull IList<Entry<K, V>> newEntries) {
        return new MapChangeEventImpl<>(source, oldRevision, newRevision,
                Type.RESET, oldEntries, newEntries);
    }

    /**
     * A CLEAR event has the same shape as EXTRACT and differs only in its Type tag.
     */
    static <K, V> MapChangeEvent<K, V> ofClear(@Nullable RMap<K, V> source, int oldRevision, int newRevision,
                                               @NotNull IList<Entry<K, V>> oldEntries) {
        return new MapChangeEventImpl<>(source, oldRevision, newRevision,
                Type.CLEAR, oldEntries, IList.of());
    }

    Type type();

    IList<Entry<K, V>> oldEntries();

    IList<Entry<K, V>> newEntries();

    /**
     * The return type is narrowed from the inherited one, so callers get the map replication
     * without a cast.
     */
    @Override
    @NotNull MapChangeEventReplication<K, V> replicate();
}
