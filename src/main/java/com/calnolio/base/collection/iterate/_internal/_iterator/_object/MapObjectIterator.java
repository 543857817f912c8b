package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class MapObjectIterator<E, R> implements ObjectIterator<R> {

    private final ObjectIterator<E> source;
    private final Function<@NotNull ? super E, @NotNull R> mapper;

    public MapObjectIterator(ObjectIterator<E> source, Function<@NotNull ? super E, @NotNull R> mapper) {

        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {

        return source.hasNext();
    }

    @Override
    public @NotNull R next() {

        return Objects.requireNonNull(mapper.apply(source.next()));
    }
}
