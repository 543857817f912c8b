/*
 * Public final wrapper for building synthetic beamable values from a BeamInfo and a list of
 * fields, with the work delegated to the internal base classes. builder() gives the Builder a
 * constructor reference. The Builder's overrides only narrow return types, so chained field()
 * calls and build() yield the public types.
 */
package com.calnolio.base.scotty.tool;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableValue;
import com.calnolio.base.scotty._internal.InternalSyntheticBeamableValue;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

@SuppressWarnings({"NoopMethodInAbstractClass", "unused"})
public final class SyntheticBeamableValue<T extends BeamableValue>
        extends InternalSyntheticBeamableValue<T> {
    public static <T extends BeamableValue> Builder<T> builder(
            BeamInfo<T> beamInfo
    ) {
        // SyntheticBeamableValue::new fits Function<BeamInfo<T>, SyntheticBeamableValue<T>>, which
        // lets the internal builder reach the private constructor.
        return new Builder<>(beamInfo, SyntheticBeamableValue::new);
    }


    // Nested type(s)

    public static final class Builder<T extends BeamableValue>
            extends InternalSyntheticBeamableValue.InternalBuilder<T> {
        private Builder(BeamInfo<T> beamInfo,
                Function<BeamInfo<T>, SyntheticBeamableValue<T>> proto) {
            super(beamInfo, proto);
        }

        public @Override Builder<T> field(int offset, String name,
                Type type, IoConsumer<ValueWriter> schemaGetter) {
            // The cast relies on the inherited field() returning this builder, which keeps calls
            // chainable as Builder<T>.
            return (Builder<T>) super.field(offset, name, type, schemaGetter);
        }

        public @Override SyntheticBeamableValue<T> build() {
            return (SyntheticBeamableValue<T>) super.build();
        }
    }


    // Private, so outside code can only get instances through builder().
    private SyntheticBeamableValue(BeamInfo<T> beamInfo) {
        super(beamInfo);
    }
}
