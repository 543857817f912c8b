package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class FilterObjectIterator<E> extends AbstractObjectIterator<E> {

    private final ObjectIterator<E> source;
    private final Predicate<? super E> predicate;
    private boolean advanceNeeded = true;
    private E nextValue;
    private boolean hasValue;

    public FilterObjectIterator(ObjectIterator<E> source, Predicate<? super E> predicate) {

        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {

        if (advanceNeeded) {
            advance();
        }
        return hasValue;
    }

    @Override
    protected @NotNull E provideNext() {

        assert nextValue != null;
        E value = nextValue;
        advanceNeeded = true;
        nextValue = null;
        return value;
    }

    private void advance() {

        assert advanceNeeded && nextValue == null;
        advanceNeeded = false;

        E next;
        while (source.hasNext()) {
            next = source.next();
            if (predicate.test(next)) {
                nextValue = next;
                hasValue = true;
                return;
            }
        }
        hasValue = false;
    }
}
