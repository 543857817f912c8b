/*
 * Linked-map form of the hash-backed map. Its constructor accepts only a LinkedHashMap, so entries
 * iterate in that map's order. Writing delegates to the shared hash-backed writer, and beamId()
 * reads the static descriptor.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.LinkedHashMap;

public final class HashILinkedMap<K, V> extends HashBackedMap<K, V> implements ILinkedMap<K, V> {
    public HashILinkedMap(final LinkedHashMap<K, V> map) {
        super(map);
    }

    static <K, V> void write(final HashILinkedMap<K, V> map,
                             final ValueWriter writer,
                             final GenericWriter[] writers) throws IOException {
        HashBackedMap.write(map, writer, writers);
    }

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }

    /**
     * Descriptor tying this class to the ILinkedMap descriptor; beamId() reads its id from here.
     */
    static public final BeamInfo<HashILinkedMap> BEAM_INFO = BeamInfo.ofInternal(HashILinkedMap.class, ILinkedMap.BEAM_INFO, 779, 4730);
}
