package com.calnolio.base.scotty._internal;

import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty.Legacy;

import org.jetbrains.annotations.Nullable;

public abstract class InternalLegacy {
  /**
   * Registers a legacy for the given field of the given class. It is preferred over the default
   * legacy when a value for that field has to be supplied.
   */
  protected final void registerFieldLegacy0(
      Class<? extends Beamable> beamableClass,
      String fieldNameInObject,
      Legacy.FieldLegacy legacy
  ) {
    WMap<String, Legacy.FieldLegacy> innerMap = fieldLegacies.presentReturningValue(
        beamableClass,
        WMap::of);

    innerMap.inject(fieldNameInObject, legacy);
  }

  private final WMap<Class<? extends Beamable>, WMap<String, Legacy.FieldLegacy>> fieldLegacies = WMap.of();

  @Nullable
  final Object supplyValueOrDefault(
      Class<? extends Beamable> beamableClass,
      String fieldNameInObject,
      Legacy.FieldValuesAccess values,
      Legacy.FieldLegacy defaultLegacy
  ) {
    WMap<String, Legacy.FieldLegacy> innerMap = fieldLegacies.getOrNull(beamableClass);
    Legacy.FieldLegacy legacy;
    if (innerMap == null || (legacy = innerMap.getOrNull(fieldNameInObject)) == null) {
      legacy = defaultLegacy;
    }
    return legacy.supplyValue(values);
  }
}
