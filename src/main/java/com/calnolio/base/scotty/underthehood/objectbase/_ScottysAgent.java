/*
 * Supplies the beam definition for the single id listed in getManagedBeamIds. load splits an id
 * into module and element parts and, on a match, registers a definition with a superclass, one
 * persistent int field and one transient field.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.scotty.underthehood.BeamableDef;
import com.calnolio.base.scotty.underthehood.PersistentBeamableValue;
import com.calnolio.base.scotty.underthehood.ScottysAgent;
import com.calnolio.base.scotty.underthehood.Types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class _ScottysAgent implements ScottysAgent {

  @Override
  public long @NotNull [] getManagedBeamIds() {
    return new long[] {
        ScottysAgent.beamId(779,4739), // BeamableCollection
    };
  }

  @Override
  @Nullable
  public BeamableDef<?> load(long beamId) {
    // The split result is read as module at index 0 and element at index 1.
    int[] bi = ScottysAgent.splitBeamId(beamId);
    int moduleId = bi[0];
    int elementId = bi[1];

    if (moduleId == 779) {
      switch (elementId) {
        case 4739: // BeamableCollection
          return ScottysAgent.register(BeamableCollection.BEAM_INFO, "BeamableCollection")
              .superClass(PersistentBeamableValue.BEAM_INFO.beamId())
              .field(0, "revision", Types.INT)
              .transientField("listeners")
          ;

      }
    }

    // Any other module or element yields null.
    return null;
  }

}
