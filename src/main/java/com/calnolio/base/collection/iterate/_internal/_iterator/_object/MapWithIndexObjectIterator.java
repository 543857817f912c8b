package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.sugar.function.FunctionWithIndex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class MapWithIndexObjectIterator<E, R> implements ObjectIterator<R> {

    private final ObjectIterator<E> source;
    private final FunctionWithIndex<@NotNull ? super E, @NotNull R> mapper;
    private int index;

    public MapWithIndexObjectIterator(ObjectIterator<E> source, FunctionWithIndex<@NotNull ? super E, @NotNull R> mapper) {

        this.source = source;
        this.mapper = mapper;
    }


    @Override
    public boolean hasNext() {

        return source.hasNext();
    }

    @Override
    public @NotNull R next() {

        return Objects.requireNonNull(mapper.apply(index++, source.next()));
    }
}
