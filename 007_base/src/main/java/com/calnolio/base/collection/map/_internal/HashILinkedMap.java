/*
 * Presents a LinkedHashMap as an ILinkedMap and links the type to a BeamInfo that supplies its
 * beamId.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.LinkedHashMap;

public final class HashILinkedMap<K, V> extends a<K, V> implements ILinkedMap<K, V> {

    public HashILinkedMap(LinkedHashMap<K, V> delegate) {
        super(delegate);
    }

    /**
     * Passes the map, writer and writers unchanged to a.a, and any IOException from that call
     * reaches the caller.
     */
    static <K, V> void write(HashILinkedMap<K, V> map, ValueWriter writer, GenericWriter[] writers) throws IOException {
        a.a(map, writer, writers);
    }


    /**
     * Derived from ILinkedMap.BEAM_INFO. beamId returns this shared descriptor's id, so every
     * instance reports the same id.
     */
    public static final BeamInfo<HashILinkedMap> BEAM_INFO = BeamInfo.ofInternal(HashILinkedMap.class,
            ILinkedMap.BEAM_INFO,
            779,
            4730);

    @Override
    public BeamId beamId() {
        return BEAM_INFO.beamId();
    }
}
