/*
 * Concatenates two iterables lazily: each iterator drains the first source, then the second. Size
 * is their sum only when both report a size, otherwise -1.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

/**
 * @hidden Implementation class
 */
public final class FollowedByObjectIterableObjectIterable<E> extends AbstractObjectIterable<E> {

    private final ObjectIterable<E> first;
    private final ObjectIterable<E> second;

    public FollowedByObjectIterableObjectIterable(ObjectIterable<E> first, ObjectIterable<E> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    @NotNull
    public ObjectIterator<E> iterator() {
        return new ConcatIterator();
    }

    @Override
    public int size() {
        // Sizes 2 and 3 give 5; if either side is unsized the result is -1.
        return this.first.isSized() && this.second.isSized() ? this.first.size() + this.second.size() : -1;
    }

    private final class ConcatIterator extends AbstractObjectIterator<E> {

        /**
         * Both source iterators are created together when a ConcatIterator is made, not when the
         * first one runs out.
         */
        private final ObjectIterator<E> firstIterator = FollowedByObjectIterableObjectIterable.this.first.iterator();
        private final ObjectIterator<E> secondIterator = FollowedByObjectIterableObjectIterable.this.second.iterator();

        @Override
        public boolean hasNext() {
            return this.firstIterator.hasNext() || this.secondIterator.hasNext();
        }

        @Override
        @NotNull
        protected E provideNext() {
            // The first iterator is checked on every call, so it is fully drained before any
            // element of the second is returned.
            if (this.firstIterator.hasNext()) return this.firstIterator.next();
            else return this.secondIterator.next();
        }

    }

}
