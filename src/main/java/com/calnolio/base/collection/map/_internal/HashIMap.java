/*
 * Read-only unordered map backed by a HashMap. It shares storage handling and entry writing with
 * HashRMap and differs from HashILinkedMap only in its beam id and the interface it implements.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class HashIMap<K, V> extends HashRMap<K, V> implements IMap<K, V> {
  public static final BeamInfo<HashIMap> BEAM_INFO = BeamInfo.ofInternal(HashIMap.class, IMap.BEAM_INFO, 779, 4729);

  /**
   * Note: {@link HashMap} isn't unmodifiable. it's used as internal storage in an unmodifiable implementation
   */
  public HashIMap(HashMap<K, V> hashMap) {
    super(hashMap);
    // When assertions are enabled, a LinkedHashMap is rejected here, so ordered content has to go
    // to HashILinkedMap.
    assert !(hashMap instanceof LinkedHashMap);
  }

  static <K, V> void writeEntries(HashIMap<K, V> content, ValueWriter writer, GenericWriter[] generics) throws IOException {
    // Uses the same entry format as HashILinkedMap.
    HashRMap.writeEntries(content, writer, generics);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }
}
