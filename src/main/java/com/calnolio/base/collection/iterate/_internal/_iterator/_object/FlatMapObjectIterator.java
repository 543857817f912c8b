package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class FlatMapObjectIterator<E, R> extends AbstractObjectIterator<R> {

    private final ObjectIterator<E> source;
    private final Function<@NotNull ? super E, @NotNull ? extends ObjectIterable<@NotNull ? extends R>> mapper;
    private ObjectIterator<? extends R> currentIterator;

    public FlatMapObjectIterator(
        ObjectIterator<E> source,
        Function<@NotNull ? super E, @NotNull ? extends ObjectIterable<@NotNull ? extends R>> mapper
    ) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {

        if (currentIterator != null && currentIterator.hasNext()) {
            return true;
        }

        while (source.hasNext()) {
            currentIterator = mapper.apply(source.next()).iterator();
            if (currentIterator.hasNext()) {
                return true;
            }
        }

        currentIterator = null;
        return false;
    }

    @Override
    protected @NotNull R provideNext() {

        return currentIterator.next();
    }
}
