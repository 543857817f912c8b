/*
 * Registers the serialization definitions for the map types under world id 779 and rebuilds those
 * maps when they are read. getManagedBeamIds lists the six ids this agent answers for. load splits
 * an incoming id, matches its type part against the same six numbers and returns a definition
 * built through ScottysAgent.register, or null for anything else. Read-only maps are read through
 * readIMap and readILinkedMap, which choose between a shared empty instance and a hash-backed map.
 * Writable maps and change-event replications are built by their constructors.
 */
package com.calnolio.base.collection.map;

import com.calnolio.base.collection._internal.AbstractChangeEventReplicationImpl;
import com.calnolio.base.collection.list.IByteList;
import com.calnolio.base.collection.map._internal.AbstractRMap;
import com.calnolio.base.collection.map._internal.EmptyILinkedMap;
import com.calnolio.base.collection.map._internal.EmptyIMap;
import com.calnolio.base.collection.map._internal.HashILinkedMap;
import com.calnolio.base.collection.map._internal.HashIMap;
import com.calnolio.base.collection.map._internal.InternalMap;
import com.calnolio.base.collection.map._internal.InternalMapSugar;
import com.calnolio.base.collection.map._internal.MapChangeEventReplicationImpl;
import com.calnolio.base.collection.map._internal.WLinkedMapImpl;
import com.calnolio.base.collection.map._internal.WMapImpl;
import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.BeamableObjectReader;
import com.calnolio.base.scotty.underthehood.GenericReader;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class _ScottysAgent implements ScottysAgent {
  @Override
  public long @NotNull [] getManagedBeamIds() {
    // These are the same world and type pairs that load handles, so a new type needs an entry both
    // here and as a case there.
    return new long[] { ScottysAgent.beamId(779, 9), ScottysAgent.beamId(779, 10), ScottysAgent.beamId(779, 11),
      ScottysAgent.beamId(779, 12), ScottysAgent.beamId(779, 62), ScottysAgent.beamId(779, 3638) };
  }

  @Override
  public @Nullable BeamableDef<?> load(long beamId) {
    // split[0] and split[1] come back in the same order that beamId takes its two arguments.
    int[] split = ScottysAgent.splitBeamId(beamId);
    int wrldId = split[0];
    int typeId = split[1];

    if (wrldId == 779) {
      switch (typeId) {
        case 9:
          // Read-only maps name AbstractRMap as their super class and one generic map field called
          // value. They are read through a helper that can return the shared empty map.
          return ScottysAgent.register(IMap.BEAM_INFO, "IMap")
            .superClass(AbstractRMap.BEAM_INFO.beamId())
            .field(0, "value", Types.generified(Types.MAP, Types.K, Types.V))
            .readTyped(_ScottysAgent::readIMap);
        case 10:
          // Writable maps name InternalMap as their super class and are built directly by the
          // implementation's constructor, so even an empty input yields a new instance.
          return ScottysAgent.register(WMap.BEAM_INFO, "WMap")
            .superClass(InternalMap.BEAM_INFO.beamId())
            .field(0, "value", Types.generified(Types.MAP, Types.K, Types.V))
            .readTyped(WMapImpl::new);
        case 11:
          return ScottysAgent.register(ILinkedMap.BEAM_INFO, "ILinkedMap")
            .superClass(AbstractRMap.BEAM_INFO.beamId())
            .field(0, "value", Types.generified(Types.MAP, Types.K, Types.V))
            .readTyped(_ScottysAgent::readILinkedMap);
        case 12:
          return ScottysAgent.register(WLinkedMap.BEAM_INFO, "WLinkedMap")
            .superClass(InternalMap.BEAM_INFO.beamId())
            .field(0, "value", Types.generified(Types.MAP, Types.K, Types.V))
            .readTyped(WLinkedMapImpl::new);
        case 62:
          return ScottysAgent.register(MapChangeEventReplication.BEAM_INFO, "MapChangeEventReplication")
            .superClass(AbstractChangeEventReplicationImpl.BEAM_INFO.beamId())
            .field(0, "type", MapChangeEvent.Type.BEAM_INFO.type)
            .field(0, "oldEntries", IByteList.BEAM_INFO.type)
            .field(0, "newEntries", IByteList.BEAM_INFO.type)
            .readTyped(MapChangeEventReplicationImpl::new);
        case 3638:
          return ScottysAgent.register(MapChangeEvent.Type.BEAM_INFO, "MapChangeEvent.Type");
        default:
          return null;
      }
    } else return null;
  }

  /**
   * Fills a HashMap from the value field, using generics[0] for keys and generics[1] for values.
   * An empty result returns the EmptyIMap singleton, so an empty map never allocates a HashIMap.
   * The result is registered only after it exists.
   */
  private static <K, V> @NotNull IMap<K, V> readIMap(@NotNull BeamableObjectReader reader, @NotNull GenericReader[] generics) throws IOException {
    HashMap<K, V> content = reader.position("value")
      .readMap(InternalMapSugar.MAP_CREATOR, InternalMapSugar.MAP_INJECTOR, InternalMapSugar.MAP_TRIMMER, generics[0], generics[1]);
    IMap<K, V> result = content.isEmpty() ? EmptyIMap.get() : new HashIMap<>(content);
    reader.register(result);
    return result;
  }

  /**
   * Same path as readIMap, but it fills a LinkedHashMap, so the HashILinkedMap keeps the order in
   * which entries were inserted.
   */
  private static <K, V> @NotNull ILinkedMap<K, V> readILinkedMap(@NotNull BeamableObjectReader reader, @NotNull GenericReader[] generics) throws IOException {
    LinkedHashMap<K, V> content = reader.position("value")
      .readMap(InternalMapSugar.LINKED_MAP_CREATOR, InternalMapSugar.LINKED_MAP_INJECTOR, InternalMapSugar.LINKED_MAP_TRIMMER, generics[0], generics[1]);
    ILinkedMap<K, V> result = content.isEmpty() ? EmptyILinkedMap.get() : new HashILinkedMap<>(content);
    reader.register(result);
    return result;
  }
}
