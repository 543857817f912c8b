package com.calnolio.base.collection.iterate._internal._iterator._object;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TerminalObjectIterator<E> extends AbstractObjectIterator<E> {

    private final ObjectIterator<E> source;
    private final Predicate<? super E> predicate;
    private final boolean returnMatch;
    private boolean finished;
    private boolean matched;
    private @Nullable E current;

    public TerminalObjectIterator(ObjectIterator<E> source, Predicate<? super E> predicate, boolean returnMatch) {

        this.source = source;
        this.predicate = predicate;
        this.returnMatch = returnMatch;
    }

    @Override
    public boolean hasNext() {

        if (finished) {
            return false;
        }
        if (matched) {
            return true;
        }
        if (current != null) {
            return true;
        }

        if (source.hasNext()) {
            current = source.next();
            if (predicate.test(current)) {
                if (returnMatch) {
                    matched = true;
                    return true;
                }
                finished = true;
                return false;
            }
            return true; // has current, to be returned on next()
        }

        finished = true;
        return false;
    }

    @Override
    protected @NotNull E provideNext() {

        E value = current;
        if (matched) {
            finished = true;
        }
        current = null;
        assert value != null;
        return value;
    }
}
