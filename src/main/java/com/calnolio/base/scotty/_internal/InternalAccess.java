/*
 * Builds lazy display names for BeamInfo entries in the form class name, colon, BeamId string.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.BeamId;
import com.calnolio.base.scotty.BeamInfo;

import java.util.function.Supplier;

public final class InternalAccess {
  private InternalAccess() {}

  public static Supplier<String> nameSupplier(final BeamInfo<?> info) {
    // BeamRegistry is consulted on every get, so a def registered later changes the name; an
    // unregistered id falls back to the Java class name.
    return () -> {
      String className;
      InternalBeamableDef beamableDef = BeamRegistry.getBeamableDefOrNull(info.vendorId,
          info.classId);
      if (beamableDef == null) {
        className = info.clazz.getName();
      } else {
        className = beamableDef.className();
      }
      return className + ":" + BeamId.toString(info.vendorId, info.classId, false);

    };
  }
}
