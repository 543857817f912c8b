/*
 * Builds synthetic beamable values for BeamableValue types. builder() hands the inherited builder
 * the BeamInfo and this class's private constructor as a factory, so Builder.build is the way to
 * get an instance. The field and build overrides add no logic. They cast the inherited results so
 * fluent chains keep this class's types.
 */
package com.calnolio.base.scotty.tool;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty._internal.InternalSyntheticBeamableValue;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

public final class SyntheticBeamableValue<T extends BeamableValue> extends InternalSyntheticBeamableValue<T> {

  public static <T extends BeamableValue> Builder<T> builder(BeamInfo<T> beamInfo) {
    // The factory is applied later by the inherited build, not here.
    return new Builder<>(beamInfo, SyntheticBeamableValue::new);
  }

  private SyntheticBeamableValue(BeamInfo<T> beamInfo) {
    super(beamInfo);
  }


  public static final class Builder<T extends BeamableValue> extends InternalBuilder<T> {

    private Builder(BeamInfo<T> info, Function<BeamInfo<T>, SyntheticBeamableValue<T>> buildConstructor) {
      super(info, buildConstructor);
    }


    @Override
    public Builder<T> field(int since, String fieldName, Type type, IoConsumer<ValueWriter> valueWriter) {
      // The cast is sound because the inherited field returns this builder for chaining.
      return (Builder<T>) super.field(since, fieldName, type, valueWriter);
    }

    @Override
    public SyntheticBeamableValue<T> build() {
      return (SyntheticBeamableValue<T>) super.build();
    }
  }
}
