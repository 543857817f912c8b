package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list._internal._object.WListImpl;

import org.jetbrains.annotations.NotNull;

public final class ReversedObjectIterator<@NotNull E> implements ObjectIterator<E> {

    private final ObjectIterator<E> source;
    private ObjectIterator<E> reversed;

    public ReversedObjectIterator(ObjectIterator<E> source) {

        this.source = source;
    }

    @Override
    public boolean hasNext() {

        return reversed == null ? source.hasNext() : reversed.hasNext();
    }

    @Override
    public @NotNull E next() {

        if (reversed == null) {
            reversed = new ReversedListObjectIterator<>(new WListImpl<>(source));
        }
        return reversed.next();
    }
}
