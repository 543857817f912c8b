package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class SingletonObjectIterator<E> extends AbstractObjectIterator<E> {

    private final E value;
    private boolean consumed;

    public SingletonObjectIterator(E value) {

        this.value = value;
    }

    @Override
    public boolean hasNext() {

        return !consumed;
    }

    @Override
    protected @NotNull E provideNext() {

        consumed = true;
        return value;
    }
}
