package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class EmptyObjectIterator<E> implements ObjectIterator<E> {

    @SuppressWarnings("unchecked")
    public static <E> ObjectIterator<E> get() {
        return (ObjectIterator<E>) EMPTY;
    }

    private static final ObjectIterator<?> EMPTY = new EmptyObjectIterator<>();

    private EmptyObjectIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public @NotNull E next() {

        throw new NoSuchElementException();
    }
}
