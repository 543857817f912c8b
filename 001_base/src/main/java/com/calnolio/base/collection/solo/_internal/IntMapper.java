/*
 * Integer value derived from one object source: each value() read applies the mapper to the
 * source's current value, and the source is handed to IntBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class IntMapper<E> extends IntBinding2 {

    @NotNull
    private final RObject<E> source;

    @NotNull
    private final Function<E, @NotNull Integer> mapper;

    public IntMapper(@NotNull RObject<E> source, @NotNull Function<E, @NotNull Integer> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    Integer value() {
        return this.mapper.apply(this.source.get());
    }
}
