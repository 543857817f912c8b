/*
 * Double value derived from one object source: value() applies the mapper to the source's current
 * value on each read, and the source is handed to DoubleBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RObject;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class DoubleMapper<E> extends DoubleBinding2 {

    @NotNull
    private final RObject<E> source;

    @NotNull
    private final Function<E, @NotNull Double> mapper;

    public DoubleMapper(@NotNull RObject<E> source, @NotNull Function<E, @NotNull Double> mapper) {
        super(source);
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    Double value() {
        return this.mapper.apply(this.source.get());
    }
}
