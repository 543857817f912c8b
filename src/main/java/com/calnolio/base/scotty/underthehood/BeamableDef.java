/*
 * Base for beamable type definitions; it passes the beam info, abstract flag and name straight to
 * InternalBeamableDef. Its package-private constructor means only classes in this package can
 * extend it.
 */
package com.calnolio.base.scotty.underthehood;

import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.Beamable;
import com.calnolio.base.scotty._internal.InternalBeamableDef;

import org.jetbrains.annotations.NotNull;

public abstract class BeamableDef<T extends Beamable> extends InternalBeamableDef<T> {

  BeamableDef(@NotNull BeamInfo<T> beamInfo, boolean isAbstract, @NotNull String name) {
    super(beamInfo, isAbstract, name);
  }

}
