package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class LimitObjectIterator<E> extends AbstractObjectIterator<E> {

    private final ObjectIterator<E> source;
    private final long limit;
    private long taken;

    public LimitObjectIterator(ObjectIterator<E> source, long limit) {

        this.source = source;
        this.limit = limit;
        assert limit >= 0;
    }

    @Override
    public boolean hasNext() {

        return taken < limit && source.hasNext();
    }

    @Override
    protected @NotNull E provideNext() {

        taken += 1;
        return source.next();
    }
}
