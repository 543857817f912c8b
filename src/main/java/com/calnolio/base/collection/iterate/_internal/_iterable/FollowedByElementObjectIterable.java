/*
 * Presents a source iterable followed by one extra element, lazily: each iterator walks a fresh
 * source iterator and only then yields the appended element. Size is known only when the source is
 * sized, and -1 otherwise.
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
        return new ElementAppendingIterator();
    }

    @Override
    public int size() {
        // A return of -1 marks an unknown size; a sized source of 3 elements gives 4.
        return this.source.isSized() ? 1 + this.source.size() : -1;
    }

    private final class ElementAppendingIterator extends AbstractObjectIterator<E> {

        private final ObjectIterator<E> sourceIterator = FollowedByElementObjectIterable.this.source.iterator();
        /**
         * Set once the appended element has been handed out; from then on, iteration ends as soon
         * as the source has nothing left.
         */
        private boolean exhausted;

        @Override
        public boolean hasNext() {
            // With source [a, b], hasNext stays true through a and b, is still true for the
            // appended element, and turns false only after exhausted is set.
            if (this.sourceIterator.hasNext()) return true;
            else return !this.exhausted;
        }

        @Override
        @NotNull
        protected E provideNext() {
            if (this.sourceIterator.hasNext()) return this.sourceIterator.next();
            else {
                this.exhausted = true;
                return FollowedByElementObjectIterable.this.element;
            }
        }

    }

}
