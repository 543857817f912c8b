package com.calnolio.base.scotty;

import java.util.function.Function;

/**
 * Fluent interface for BeamInfo configurations with callbacks.
 */
interface BeamInfoConfigurer<T extends Beamable> {

    /**
     * Registers a check that inspects the object state and returns something non-null on failure.
     */
    BeamInfoBuilder<T> check(Function<T, String> check);

    /**
     * Registers a field that was added, whilst preserving version compatibility.
     *
     * @param fieldName The name in the source code, somewhat irrelevant, except for maintenance.
     * @param legacy Computes a default or extracts an equivalent, for version compatibility.
     */
    BeamInfoBuilder<T> added(String fieldName, Legacy.FieldLegacy legacy);

    /**
     * Registers a renamed field.
     */
    BeamInfoBuilder<T> renamed(String oldName, String newName);

    /**
     * Registers a conversion from an old class.
     * Conversions that apply to raw fields should be registered with {@link Legacy.FieldLegacy}.
     *
     * @see #added
     */
    <S extends Beamable> BeamInfoBuilder<T> convert(Class<S> oldClass, Function<T, S> conversion);
}
