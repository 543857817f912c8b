/*
 * Builds synthetic beamable objects from a BeamInfo through a public builder, since the
 * constructor is private. builder() gives the inherited builder the BeamInfo plus a reference to
 * that constructor. The nested Builder re-declares field and build only to narrow their return
 * types, so chained calls stay typed to this class.
 */
package com.calnolio.base.scotty.tool;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty._internal.InternalSyntheticBeamableObject;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

public final class SyntheticBeamableObject<T extends BeamableObject> extends InternalSyntheticBeamableObject<T> {

  public static <T extends BeamableObject> Builder<T> builder(BeamInfo<T> beamInfo) {
    // The method reference is how the inherited builder reaches the private constructor.
    return new Builder<>(beamInfo, SyntheticBeamableObject::new);
  }

  private SyntheticBeamableObject(BeamInfo<T> beamInfo) {
    super(beamInfo);
  }


  public static final class Builder<T extends BeamableObject> extends InternalBuilder<T> {

    private Builder(BeamInfo<T> info, Function<BeamInfo<T>, SyntheticBeamableObject<T>> buildConstructor) {
      super(info, buildConstructor);
    }


    @Override
    public Builder<T> field(int since, String fieldName, Type type, IoConsumer<ValueWriter> valueWriter) {
      return (Builder<T>) super.field(since, fieldName, type, valueWriter);
    }

    @Override
    public SyntheticBeamableObject<T> build() {
      // This cast holds only while the inherited build returns the object made by the function
      // passed to the constructor.
      return (SyntheticBeamableObject<T>) super.build();
    }
  }
}
