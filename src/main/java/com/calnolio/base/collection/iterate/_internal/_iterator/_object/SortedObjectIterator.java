package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list._internal._object.WListImpl;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class SortedObjectIterator<@NotNull E> implements ObjectIterator<E> {

    private final Comparator<@NotNull ? super E> comparator;
    private final ObjectIterator<E> source;
    private ObjectIterator<E> sortedIterator;

    public SortedObjectIterator(Comparator<@NotNull ? super E> comparator, ObjectIterator<E> source) {

        this.comparator = comparator;
        this.source = source;
    }

    @Override
    public boolean hasNext() {

        if (sortedIterator == null) {
            return source.hasNext();
        } else {
            return sortedIterator.hasNext();
        }
    }

    @Override
    public @NotNull E next() {

        if (sortedIterator == null) {
            sortedIterator = new WListImpl<>(source).sort(comparator).iterator();
        }
        return sortedIterator.next();
    }
}
