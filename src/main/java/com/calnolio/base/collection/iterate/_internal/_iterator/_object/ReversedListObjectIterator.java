package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.list._internal._object.RListMethods;

import org.jetbrains.annotations.NotNull;

public final class ReversedListObjectIterator<@NotNull E> extends AbstractObjectIterator<E> {

    private final RListMethods<E> list;
    private int position;

    /**
     * Please construct only on an immutable or rigid list.
     */
    public ReversedListObjectIterator(RListMethods<E> list) {

        this.list = list;
        this.position = list.size() - 1;
    }

    @Override
    public boolean hasNext() {

        return position >= 0;
    }

    @Override
    protected @NotNull E provideNext() {

        return list.get(position--);
    }
}
