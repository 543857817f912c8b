package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MapOrSkipObjectIterator<E, R> extends AbstractObjectIterator<R> {

    private final ObjectIterator<E> source;
    private final Function<@NotNull ? super E, @Nullable R> mapper;
    private boolean advanceNeeded = true;
    private @Nullable R nextValue;
    private boolean hasValue;

    public MapOrSkipObjectIterator(ObjectIterator<E> source, Function<@NotNull ? super E, @Nullable R> mapper) {

        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public boolean hasNext() {

        if (advanceNeeded) {
            advance();
        }
        return hasValue;
    }

    @Override
    protected @NotNull R provideNext() {

        assert nextValue != null;
        R value = nextValue;
        advanceNeeded = true;
        nextValue = null;
        return value;
    }

    private void advance() {

        assert advanceNeeded && nextValue == null;
        advanceNeeded = false;

        R mapped;
        while (source.hasNext()) {
            mapped = mapper.apply(source.next());
            if (mapped != null) {
                nextValue = mapped;
                hasValue = true;
                return;
            }
        }
        hasValue = false;
    }
}
