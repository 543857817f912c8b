/*
 * Base for this package's read-only maps that are also persistent beamable values. Equality, hash
 * code and text form are final and come from InternalMapSugar, so every subclass agrees on them.
 * Emptiness is derived from size.
 */
package com.calnolio.base.collection.map._internal;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.objectbase.ObjectbaseTrojan;

public abstract class AbstractRMap<K, V> extends PersistentBeamableValue implements RMap<K, V> {
  /**
   * Registered as abstract under world 779; the read-only map definitions use its id as their
   * super class.
   */
  public static final BeamInfo<AbstractRMap> BEAM_INFO = BeamInfo.ofAbstract(AbstractRMap.class, 779, 4781);

  /**
   * package-private, so only classes of this package can extend {@link AbstractRMap}
   */
  AbstractRMap() {
  }

  @Override
  public final String toString() {
    return toString("[", ", ", "]");
  }

  @Override
  public final int hashCode() {
    return InternalMapSugar.hashCode(this);
  }

  @Override
  public final boolean equals(Object other) {
    return InternalMapSugar.equals(this, other);
  }

  @Override
  public boolean isEmpty() {
    return size() == 0;
  }

  @Override
  public boolean isPresent() {
    return size() > 0;
  }

  @Override
  public boolean isSized() {
    return true;
  }

  @Override
  public void o_initTransientContent() {
    ObjectbaseTrojan.initTransientMapContentForObjectbase(this);
  }
}
