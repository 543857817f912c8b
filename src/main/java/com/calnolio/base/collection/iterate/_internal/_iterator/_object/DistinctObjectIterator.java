package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;
import com.calnolio.base.collection.set.WSet;

import org.jetbrains.annotations.NotNull;

public final class DistinctObjectIterator<@NotNull E> extends AbstractObjectIterator<E> {

    private final ObjectIterator<E> source;
    private final WSet<E> seen = WSet.of();
    private E pending;

    public DistinctObjectIterator(ObjectIterator<E> source) {

        this.source = source;
    }

    @Override
    public boolean hasNext() {

        if (pending != null) {
            return true;
        }
        if (!source.hasNext()) {
            return false;
        }

        E next;
        while (source.hasNext()) {
            next = source.next();
            if (seen.presentReturningWasAbsent(next)) {
                pending = next;
                return true;
            }
        }
        return false;
    }

    @Override
    protected @NotNull E provideNext() {

        E value = pending;
        pending = null;
        return value;
    }
}
