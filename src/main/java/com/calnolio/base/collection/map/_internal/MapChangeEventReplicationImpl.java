/*
 * Turns a map change event into a beamable replication and back. The constructor keeps the event
 * type, keeps its revisions through the base class, and stores beamed byte lists: key/value pairs
 * for inject, reset and replace, keys only for extract, and nothing for clear. The beam
 * constructor and write move the same three fields in the same order. restore rebuilds a typed
 * event against a given map and takes the old side of the event, meaning previous values and old
 * entries, from that map at the time of the call.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.MapChangeEvent;
import com.calnolio.base.collection.map.MapChangeEventReplication;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Objects;

/**
 * {@link MapChangeEventReplication} implementation.
 */
public final class MapChangeEventReplicationImpl<K, V>
    extends AbstractChangeEventReplicationImpl implements MapChangeEventReplication<K, V> {

  @SuppressWarnings("rawtypes")
  static final BeamInfo<MapChangeEventReplicationImpl> BEAM_INFO = BeamInfo
      .ofInternal(MapChangeEventReplicationImpl.class, MapChangeEventReplication.BEAM_INFO,
          779, 3637);

  private final MapChangeEvent.Type type;
  /**
   * The beamed keys of the extracted entries. Will be {@link IByteList#of() empty} for events that
   * are not extracts.
   */
  private final IByteList keys;
  /**
   * The beamed key/value pairs of the new entries of inject, reset and replace events.
   */
  private final IByteList entries;

  MapChangeEventReplicationImpl(MapChangeEvent<?, ?> event) {
    super(event);
    this.type = event.type();
    // Every branch assigns both final fields, and a list the event type does not use is set empty.
    switch (event.type()) {
      case INJECT:
      case RESET:
      case REPLACE:
        this.keys = IByteList.of();
        this.entries = beamItemList(
            event.newEntries(),
            (writer, entry) -> {
              assert entry != null;
              // Each entry is written key first, then value, which is the order readEntries reads
              // them back.
              writer.writeAny(entry.key()).writeAny(entry.value());
            });
        break;
      case EXTRACT:
        // Only keys are beamed for an extract; restore recovers each old value by looking the key
        // up in the map it is given.
        this.keys = beamAnyList(IList.ofAll(event.oldEntries().map(RMap.Entry::key)));
        this.entries = IByteList.of();
        break;
      case CLEAR:
        this.keys = IByteList.of();
        this.entries = IByteList.of();
        break;
      default:
        throw new ShouldNeverHappenException();
    }
    BEAM_INFO.validate(this);
  }

  /**
   * Reads a replication from a beam.
   */
  public MapChangeEventReplicationImpl(BeamableObjectReader $reader, GenericReader[] $generics)
      throws IOException {
    super($reader);
    // Fields are read one after another from the "type" position, so the order type, keys, entries
    // must match the order write uses.
    ValueReader $value = $reader.position("type");
    this.type = $value.readBeamable(MapChangeEvent.Type.class);
    this.keys = $value.readBeamable(IByteList.class);
    this.entries = $value.readBeamable(IByteList.class);
    $reader.validate(this, BEAM_INFO);
  }

  /**
   * Writes a replication to a beam.
   */
  static void write(MapChangeEventReplicationImpl<?, ?> object,
      ValueWriter $w, GenericWriter[] $generics) throws IOException {
    AbstractChangeEventReplicationImpl.$write($w, object);
    $w.writeBeamable(object.type).writeBeamable(object.keys)
        .writeBeamable(object.entries);
  }

  @SuppressWarnings("unchecked")
  @Override
  public MapChangeEvent<K, V> restore(RMap<K, V> map) {
    switch (type) {
      case INJECT:
        return MapChangeEvent
            .ofInject(map,
                oldRevision, newRevision,
                readEntries());
      case REPLACE: {
        // A replace carries one entry, and its old value is not beamed: it is read from the map,
        // so the result depends on the map's content when restore runs.
        RMap.Entry<K, V> entry = readEntries().first();
        return MapChangeEvent
            .ofReplace(map,
                oldRevision,
                newRevision,
                entry.key(), map.get(entry.key()), entry.value());
      }
      case RESET:
        // The old entries of a reset are a snapshot of every entry currently in the map, not data
        // from the beam.
        return MapChangeEvent
            .ofReset(
                map, oldRevision, newRevision, IList.ofAll(map),
                readEntries());
      case EXTRACT: {
        IList<RMap.Entry<K, V>> oldEntries = IList.ofAll(this.<K>materializeAnyList(keys)
            .map(key -> RMap.Entry.of(key, map.get(key))));
        return MapChangeEvent
            .ofExtract(map, oldRevision, newRevision, oldEntries);
      }
      case CLEAR:
        // As with reset, the cleared entries are taken from the map's current content.
        return MapChangeEvent
            .ofClear(map, oldRevision, newRevision, IList.ofAll(map));
      default:
        throw new ShouldNeverHappenException();
    }
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MapChangeEventReplicationImpl<?, ?> that = (MapChangeEventReplicationImpl<?, ?>) o;
    if (type != that.type) {
      return false;
    }
    if (!Objects.equals(keys, that.keys)) {
      return false;
    }
    if (!Objects.equals(entries, that.entries)) {
      return false;
    }
    if (oldRevision != that.oldRevision) {
      return false;
    }
    if (newRevision != that.newRevision) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses the same five fields that equals compares, so equal replications get equal hashes.
    return Objects.hash(type, keys, entries, oldRevision, newRevision);
  }

  @SuppressWarnings("unchecked")
  private IList<RMap.Entry<K, V>> readEntries() {
    // Each entry is rebuilt from two consecutive readAny calls, key first, matching the writer
    // lambda in the constructor.
    return materializeItemList(entries, reader -> (RMap.Entry<K, V>) RMap.Entry.of(reader.readAny(), reader.readAny()));
  }
}
