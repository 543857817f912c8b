package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class SkipObjectIterator<E> extends AbstractObjectIterator<E> {

    private final ObjectIterator<E> source;
    private long remaining;
    private boolean skipped;

    public SkipObjectIterator(ObjectIterator<E> source, long remaining) {

        this.source = source;
        this.remaining = remaining;
    }

    @Override
    public boolean hasNext() {

        if (!skipped) {
            while (source.hasNext() && remaining-- > 0) {
                source.next();
            }
            skipped = true;
        }
        return source.hasNext();
    }

    @Override
    protected @NotNull E provideNext() {

        return source.next();
    }
}
