/*
 * Pairs a target Beamable class with a function that turns a source value into a Beamable;
 * InternalBeamInfo keeps a list of these.
 */
package com.calnolio.base.scotty._internal;

import com.calnolio.base.scotty.Beamable;

import java.util.function.Function;

public final class Converter<S extends Beamable> {
  public final Class<? extends Beamable> targetClass;
  public final Function<S, Beamable> converter;

  public Converter(Class<? extends Beamable> targetClass, Function<S, Beamable> converter) {
    this.targetClass = targetClass;
    this.converter = converter;
  }
}
