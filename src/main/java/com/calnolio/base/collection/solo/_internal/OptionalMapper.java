/*
 * Optional value derived by applying mapper to the source's current value, with the source also
 * registered as the base class's dependency.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RSolo;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OptionalMapper<@Nullable E, @Nullable TARGET> extends OptionalSolo<TARGET> {

    @NotNull private final RSolo source;
	@NotNull private final Function<@Nullable E, @Nullable TARGET> mapper;

    public OptionalMapper(@NotNull RSolo source, @NotNull Function<@Nullable E, @Nullable TARGET> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    /**
     * The value is read through RSoloValueAccess, so mapper gets null when the source holds
     * nothing and must accept it.
     */
    @Override @Nullable TARGET compute() {
        return mapper.apply(RSoloValueAccess.<E>getOrNull(source));
    }
}
