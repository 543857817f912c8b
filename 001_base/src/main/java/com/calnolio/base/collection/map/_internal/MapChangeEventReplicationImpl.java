/*
 * Holds a map change event in replicable form: its type, its revisions (kept by the superclass)
 * and byte-encoded keys or entries. The event constructor keeps only what each type needs, write
 * emits the fields in a fixed order, and the reader constructor reads them back in that order.
 * restore rebuilds a MapChangeEvent against a target map, taking any old values from that map. The
 * target must therefore still be in its pre-change state when restore runs.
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
import com.calnolio.base.scotty.underthehood.ValueWriter;
import com.calnolio.base.sugar.ShouldNeverHappenException;

import java.io.IOException;
import java.util.Objects;

public final class MapChangeEventReplicationImpl<K, V> extends AbstractChangeEventReplicationImpl implements MapChangeEventReplication<K, V> {
    static final BeamInfo<MapChangeEventReplicationImpl> beamInfo = BeamInfo.ofInternal(MapChangeEventReplicationImpl.class, MapChangeEventReplication.BEAM_INFO, 779, 3637);

    /**
     * Decides which of the two byte lists hold data and how restore rebuilds the event.
     */
    private final MapChangeEvent.Type type;
    /**
     * Filled only for EXTRACT; empty for every other type.
     */
    private final IByteList keyList;
    /**
     * Filled for INJECT, RESET and REPLACE as alternating key, value items; empty for EXTRACT and
     * CLEAR.
     */
    private final IByteList entryList;

    MapChangeEventReplicationImpl(final MapChangeEvent<?, ?> event) {
        super(event);

        this.type = event.type();
        switch (event.type()) {
            case INJECT:
            case RESET:
            case REPLACE:
                this.keyList = IByteList.of();
                // Each new entry is written key first, then value; readEntries depends on that
                // order.
                this.entryList = beamItemList(event.newEntries(), (w, e) -> {
                    assert e != null;
                    w.writeAny(e.key()).writeAny(e.value());
                });
                break;
            case EXTRACT:
                // Only the removed keys are stored. restore looks their values up in the target,
                // so those keys must still be present there.
                this.keyList = beamAnyList(IList.ofAll(event.oldEntries().map(RMap.Entry::key)));
                this.entryList = IByteList.of();
                break;
            case CLEAR:
                this.keyList = IByteList.of();
                this.entryList = IByteList.of();
                break;
            default:
                throw new ShouldNeverHappenException();
        }

        // Checked only after every final field is assigned.
        beamInfo.validate(this);
    }

    public MapChangeEventReplicationImpl(final BeamableObjectReader r, final GenericReader[] g) throws IOException {
        super(r);

        // Fields are read in the same order write emits them: type, key list, entry list.
        final var v = r.position("type");
        this.type = v.readBeamable(MapChangeEvent.Type.class);
        this.keyList = v.readBeamable(IByteList.class);
        this.entryList = v.readBeamable(IByteList.class);

        r.validate(this, beamInfo);
    }

    static void write(MapChangeEventReplicationImpl<?, ?> thiz, ValueWriter w, GenericWriter[] t) throws IOException {
        // The superclass state goes first, matching the super(r) call in the reader constructor.
        AbstractChangeEventReplicationImpl.$write(w, thiz);

        w.writeBeamable(thiz.type)
         .writeBeamable(thiz.keyList)
         .writeBeamable(thiz.entryList);
    }

    @Override
    public MapChangeEvent<K, V> restore(RMap<K, V> target) {
        switch (this.type) {
            case INJECT:
                return MapChangeEvent.ofInject(target, this.oldRevision, this.newRevision, readEntries());
            case RESET:
                // The old entries are taken from the target as it is now, so the target must not
                // be reset yet.
                return MapChangeEvent.ofReset(target, this.oldRevision, this.newRevision, IList.ofAll(target), readEntries());
            case REPLACE: {
                // REPLACE carries a single entry. The old value comes from target.get, so the
                // target must still hold the pre-replace value.
                final var entry = readEntries().first();
                return MapChangeEvent.ofReplace(target, this.oldRevision, this.newRevision, entry.key(), target.get(entry.key()), entry.value());
            }
            case EXTRACT: {
                final var list = IList.ofAll(materializeAnyList(this.keyList).map(k -> RMap.Entry.of(k, target.get(k))));
                return MapChangeEvent.ofExtract(target, this.oldRevision, this.newRevision, list);
            }
            case CLEAR:
                // The cleared entries are rebuilt from the target's current contents.
                return MapChangeEvent.ofClear(target, this.oldRevision, this.newRevision, IList.ofAll(target));
            default:
                throw new ShouldNeverHappenException();
        }
    }

    @Override
    public BeamId beamId() {
        return beamInfo.beamId();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final var that = (MapChangeEventReplicationImpl<?, ?>) o;
        // Revisions are compared as well, so identical payloads at different revisions are not
        // equal.
        return this.type == that.type &&
               Objects.equals(this.keyList, that.keyList) &&
               Objects.equals(this.entryList, that.entryList) &&
               this.oldRevision == that.oldRevision &&
               this.newRevision == that.newRevision;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.keyList, this.entryList, this.oldRevision, this.newRevision);
    }

    private IList<RMap.Entry<K, V>> readEntries() {
        // Java evaluates arguments left to right, so the first readAny yields the key and the
        // second the value.
        return materializeItemList(this.entryList, reader -> RMap.Entry.of(reader.readAny(), reader.readAny()));
    }
}
