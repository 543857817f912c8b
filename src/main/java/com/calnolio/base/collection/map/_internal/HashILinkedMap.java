/*
 * Read-only map whose storage is a LinkedHashMap, so it iterates in that map's order. Apart from
 * its beam id, its behaviour comes from HashRMap.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.GenericWriter;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.io.IOException;
import java.util.LinkedHashMap;

public final class HashILinkedMap<K, V> extends HashRMap<K, V> implements ILinkedMap<K, V> {
  /**
   * Registered as an internal type under the exported ILinkedMap id.
   */
  public static final BeamInfo<HashILinkedMap> BEAM_INFO = BeamInfo.ofInternal(HashILinkedMap.class, ILinkedMap.BEAM_INFO, 779, 4730);

  public HashILinkedMap(LinkedHashMap<K, V> linkedHashMap) {
    super(linkedHashMap);
  }

  /**
   * Delegates to HashRMap, so linked and plain hash maps share one entry format.
   */
  static <K, V> void writeEntries(HashILinkedMap<K, V> content, ValueWriter writer, GenericWriter[] generics) throws IOException {
    HashRMap.writeEntries(content, writer, generics);
  }

  @Override
  public BeamId beamId() {
    return BEAM_INFO.beamId();
  }
}
