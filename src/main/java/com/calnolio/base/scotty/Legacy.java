package com.calnolio.base.scotty;

import com.calnolio.base.scotty._internal.InternalLegacy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Legacy extends InternalLegacy {

    public Legacy field(Class<? extends Beamable> beamableClass,
                        String fieldName,
                        FieldLegacy defaultOrMigration) {
        registerFieldLegacy0(beamableClass, fieldName, defaultOrMigration);
        return this;
    }

    public interface FieldValuesAccess {
        @NotNull
        Object get(String fieldName);

        @Nullable
        Object getOrNull(String fieldName);
    }

    @FunctionalInterface
    public interface FieldLegacy {
        /**
         *
         * @param fieldValuesAccess Can be used to access other field values from that beamable instance.
         * @return The value for the field, may be null.
         */
        @Nullable Object supplyValue(FieldValuesAccess fieldValuesAccess);
    }

}
