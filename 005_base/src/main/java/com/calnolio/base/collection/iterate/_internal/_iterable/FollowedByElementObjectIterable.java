/*
 * Presents a source iterable with one extra element appended after all of its elements; each
 * iterator() call starts a fresh pass, returning the source's elements first and the appended
 * element once the source runs dry.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class FollowedByElementObjectIterable<E> extends AbstractObjectIterable<E> {
    private final ObjectIterable<E> source;
    private final E element;

    public FollowedByElementObjectIterable(ObjectIterable<E> source, E element) {
        this.source = source;
        this.element = element;
    }

    @Override
    @NotNull
    public ObjectIterator<E> iterator() {
        return new FollowedByIterator();
    }

    @Override
    public int size() {
        // An unsized source gives -1; otherwise the appended element adds one, so a source of size
        // 3 reports 4.
        if (source.isSized()) {
            return source.size() + 1;
        }

        return -1;
    }

    private final class FollowedByIterator extends AbstractObjectIterator<E> {
        private final ObjectIterator<E> iterator = source.iterator();
        private boolean elementProvided;

        @Override
        @NotNull
        protected E provideNext() {
            if (iterator.hasNext()) return iterator.next();
            // Setting the flag here makes hasNext turn false once the appended element has been
            // handed out.
            elementProvided = true;
            return element;
        }

        @Override
        public boolean hasNext() {
            if (iterator.hasNext()) return true;
            return !elementProvided;
        }
    }
}
