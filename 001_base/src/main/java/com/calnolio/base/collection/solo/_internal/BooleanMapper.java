/*
 * Boolean value derived from one object source: each read of value() applies the mapper to the
 * source's current value, and the source is also handed to BooleanBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class BooleanMapper<E> extends BooleanBinding2 {

    @NotNull
    private final RObject<E> source;

    @NotNull
    private final Function<E, @NotNull Boolean> mapper;

    public BooleanMapper(@NotNull RObject<E> source, @NotNull Function<E, @NotNull Boolean> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    Boolean value() {
        return this.mapper.apply(this.source.get());
    }
}
