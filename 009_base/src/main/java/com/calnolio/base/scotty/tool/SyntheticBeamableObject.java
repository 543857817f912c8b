package com.calnolio.base.scotty.tool;

import com.calnolio.base.io.sugar.IoConsumer;
import com.calnolio.base.scotty.BeamInfo;
import com.calnolio.base.scotty.BeamableObject;
import com.calnolio.base.scotty._internal.InternalSyntheticBeamableObject;
import com.calnolio.base.scotty.underthehood.Type;
import com.calnolio.base.scotty.underthehood.ValueWriter;

import java.util.function.Function;

/**
 * @param <T> object-beamable type to use this {@link SyntheticBeamableObject} as
 */
public final class SyntheticBeamableObject<T extends BeamableObject>
    extends InternalSyntheticBeamableObject<T> {

    /**
     * Returns a {@link Builder} for a {@link SyntheticBeamableObject}.
     *
     * @param objectBeamableType object-beamable type to use the created {@link SyntheticBeamableObject} as
     * @param <T> object-beamable type to use this {@link SyntheticBeamableObject} as
     */
    public static <T extends BeamableObject> Builder<T> builder(BeamInfo<T> objectBeamableType)
    {
        return new Builder<>(objectBeamableType, SyntheticBeamableObject::new);
    }

    /**
     * Builder for {@link SyntheticBeamableObject}.
     *
     * @param <T> object-beamable type to use the {@link SyntheticBeamableObject} as
     */
    public static final class Builder<T extends BeamableObject>
        extends InternalSyntheticBeamableObject.InternalBuilder<T> {

        private Builder(
            BeamInfo<T> objectBeamableType,
            Function<BeamInfo<T>, SyntheticBeamableObject<T>> constructor) {

            super(objectBeamableType, constructor);
        }

        @Override
        public Builder<T> field(int fieldIndex, String fieldName, Type fieldType, IoConsumer<ValueWriter> fieldValue) {
            return (Builder<T>)super.field(fieldIndex, fieldName, fieldType, fieldValue);
        }

        @Override
        public SyntheticBeamableObject<T> build() {
            return (SyntheticBeamableObject<T>)super.build();
        }
    }

    private SyntheticBeamableObject(BeamInfo<T> objectBeamableType) {
        super(objectBeamableType);
    }
}
