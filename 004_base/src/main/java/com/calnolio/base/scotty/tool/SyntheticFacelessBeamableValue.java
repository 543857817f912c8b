package com.calnolio.base.scotty.tool;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty._internal.InternalSyntheticFacelessBeamableValue;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

/**
 * Serving as a runtime way to create beaming values.
 * <p>
 * This is an alternative implementation for beamable values which do not have an underlying compile-time
 * implementation; but which can be created at runtime.
 */
public final class SyntheticFacelessBeamableValue<T extends BeamableValue> extends InternalSyntheticFacelessBeamableValue<T> {

	public static <T extends BeamableValue> Builder<T> builder(BeamInfo<T> beamInfo) {
		return new Builder<>(beamInfo, SyntheticFacelessBeamableValue::new);
	}

	private SyntheticFacelessBeamableValue(BeamInfo<T> beamInfo) {
		super(beamInfo);
	}

	public static final class Builder<T extends BeamableValue> extends InternalSyntheticFacelessBeamableValue.InternalBuilder<T> {

		private Builder(BeamInfo<T> beamInfo, Function<BeamInfo<T>, SyntheticFacelessBeamableValue<T>> syntheticInstanceFactory) {
			super(beamInfo, syntheticInstanceFactory);
		}

		@Override
		public Builder<T> field(int sinceVersion, String fieldName, Type type, IoConsumer<ValueWriter> legacyWrite) {
			return (Builder<T>)super.field(sinceVersion, fieldName, type, legacyWrite);
		}

		@Override
		public SyntheticFacelessBeamableValue<T> build() {
			return (SyntheticFacelessBeamableValue<T>)super.build();
		}
	}
}
