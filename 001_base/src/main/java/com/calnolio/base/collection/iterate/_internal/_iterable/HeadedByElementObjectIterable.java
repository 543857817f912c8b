/*
 * Puts one given element in front of every element of a source iterable. Each iterator() call
 * creates an inner iterator that returns the head first and sets a flag, then hands every later
 * call to its own source iterator. Size is one plus the source size when that is known, otherwise
 * -1.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import org.jetbrains.annotations.NotNull;

public final class HeadedByElementObjectIterable<E> extends AbstractObjectIterable<E> {

    public HeadedByElementObjectIterable(E element, ObjectIterable<E> source) {
        this.element = element;
        this.source = source;
    }

    @Override
    public @NotNull ObjectIterator<E> iterator() {
        return new HeadedIterator();
    }

    @Override
    public int size() {
        if (source.isSized()) {
            return 1 + source.size();
        } else {
            return -1;
        }
    }

    private final E element;
    private final ObjectIterable<E> source;

    private final class HeadedIterator implements ObjectIterator<E> {
        @Override
        public boolean hasNext() {
            // Stays true until the head is delivered, even for an empty source, then follows the
            // source.
            return !headReturned || sourceIterator.hasNext();
        }

        @Override
        public @NotNull E next() {
            if (headReturned) {
                // Once the head is out, behaviour past the end is whatever the source iterator
                // does.
                return sourceIterator.next();
            } else {
                headReturned = true;
                return element;
            }
        }

        /**
         * Taken when the inner iterator is built, before the head is returned.
         */
        private final ObjectIterator<E> sourceIterator = source.iterator();
        private boolean headReturned;
    }
}
