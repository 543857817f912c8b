/*
 * Builds synthetic faceless beamable values for BeamableValue types. The static builder() passes
 * the BeamInfo and the private constructor to the inherited builder, and only Builder.build yields
 * an instance. Builder overrides field and build only to cast the inherited results to this
 * class's types, so fluent chains need no casts.
 */
package com.calnolio.base.scotty.tool;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty._internal.InternalSyntheticFacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

public final class SyntheticFacelessBeamableValue<T extends BeamableValue> extends InternalSyntheticFacelessBeamableValue<T> {

  public static final class Builder<T extends BeamableValue> extends InternalBuilder<T> {

    private Builder(BeamInfo<T> info, Function<BeamInfo<T>, SyntheticFacelessBeamableValue<T>> buildConstructor) {
      super(info, buildConstructor);
    }


    @Override
    public Builder<T> field(int since, String fieldName, Type type, IoConsumer<ValueWriter> valueWriter) {
      // The cast is sound because the inherited field returns this same builder.
      return (Builder<T>) super.field(since, fieldName, type, valueWriter);
    }

    @Override
    public SyntheticFacelessBeamableValue<T> build() {
      return (SyntheticFacelessBeamableValue<T>) super.build();
    }
  }

  public static <T extends BeamableValue> Builder<T> builder(BeamInfo<T> beamInfo) {
    // SyntheticFacelessBeamableValue::new matches the Function type Builder takes, so the
    // inherited build can create instances.
    return new Builder<>(beamInfo, SyntheticFacelessBeamableValue::new);
  }

  private SyntheticFacelessBeamableValue(BeamInfo<T> beamInfo) {
    super(beamInfo);
  }
}
