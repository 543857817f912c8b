/*
 * The serializable directory of a map tunnel, mapping each entry name to an Entry that holds a
 * numeric entry id and an optional SHA-256 digest. Instances are either built empty or rebuilt by
 * the serializer, which positions the reader at the "map" field. The static write methods emit
 * fields in the same order that the reading constructors consume them. _ScottysAgent registers
 * both types under the same id pairs given in their BEAM_INFO.
 */
package com.calnolio.base.io.map._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.crypto.Sha256;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MapTunnelDirectory extends BeamableValue {

    /**
     * The pair 779/2653 must match the ids that _ScottysAgent lists and dispatches on, or this
     * type cannot be loaded.
     */
    static final BeamInfo<MapTunnelDirectory> BEAM_INFO = BeamInfo.of(MapTunnelDirectory.class, 779, 2653);

    /**
     * Maps entry names to their directory entries
     */
    private final WMap<String, Entry> entries;

    MapTunnelDirectory() {
        this.entries = WMap.of();
        // Run after every field is set, in both constructors, so validation sees a complete
        // object.
        BEAM_INFO.validate(this);
    }

    MapTunnelDirectory(BeamableObjectReader beamableValues) throws IOException {
        super(beamableValues);
        // Key and value readers are given in the same order as the writers in write, first String
        // and then Entry, so a written directory reads back into the same map.
        this.entries = beamableValues.position("map").readBeamable(WMap.class,
                new GenericReader[]{ValueReader::readString,
                        voidDef -> voidDef.readBeamable(Entry.class)});
        BEAM_INFO.validate(this);
    }

    static void write(MapTunnelDirectory self, ValueWriter valueWriter) throws IOException {
        valueWriter.writeBeamable(self.entries,
                new GenericWriter[]{(GenericWriter<String>) ValueWriter::writeString,
                        (GenericWriter<Entry>) ValueWriter::writeBeamable});
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    ObjectIterable<String> entryNames() {
        return entries.keys();
    }

    int size() {
        return entries.size();
    }

    boolean contains(String name) {
        return entries.containsKey(name);
    }

    /**
     * Uses get, unlike entryOrNull, which uses getOrNull and is marked nullable; callers wanting a
     * null for an absent name should call entryOrNull or check contains first.
     */
    @NotNull Entry entry(String name) {
        return entries.get(name);
    }

    @Nullable Entry entryOrNull(String name) {
        return entries.getOrNull(name);
    }

    void inject(String entryName, Entry entry) {
        entries.inject(entryName, entry);
    }

    /**
     * An entry in the directory; its name is the directory key.
     */
    static final class Entry extends BeamableValue {
        /**
         * Its ids are 779/2652, the second pair that _ScottysAgent manages.
         */
        static final BeamInfo<Entry> BEAM_INFO = BeamInfo.of(Entry.class, 779, 2652);

        /**
         * The id of the stored entry
         */
        final long entryId;

        /**
         * The digest of this entry, if present
         */
        @Nullable Sha256 digest;

        /**
         * Leaves digest null, so a new entry has no digest until one is assigned.
         */
        Entry(long entryId) {
            this.entryId = entryId;
            BEAM_INFO.validate(this);
        }

        Entry(BeamableObjectReader beamableValues) throws IOException {
            super(beamableValues);
            // Both fields are read in turn from the reader positioned at "entryId", first the long
            // and then the nullable digest, matching the order in write.
            ValueReader fields = beamableValues.position("entryId");
            this.entryId = fields.readLong();
            this.digest = fields.readNullable(valueReader -> valueReader.readBeamable(Sha256.class));
            BEAM_INFO.validate(this);
        }

        static void write(Entry self, ValueWriter valueWriter) throws IOException {
            valueWriter.writeLong(self.entryId);
            valueWriter.writeBeamable(self.digest);
        }

        @Override
        public BeamId beamId() {
            return BEAM_INFO.beamId();
        }
    }
}
