/*
 * Presents one head element followed by a tail iterable, lazily; each iterator yields the head
 * first, then delegates to a tail iterator created alongside it. Size is 1 plus the tail's size
 * when the tail is sized, otherwise -1.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;

import org.jetbrains.annotations.NotNull;

/**
 * @hidden Implementation class
 */
public final class HeadedByElementObjectIterable<E> extends AbstractObjectIterable<E> {

    private final E head;
    private final ObjectIterable<E> tail;

    public HeadedByElementObjectIterable(E head, ObjectIterable<E> tail) {
        this.head = head;
        this.tail = tail;
    }

    @Override
    @NotNull
    public ObjectIterator<E> iterator() {
        return new ElementPrependingIterator();
    }

    @Override
    public int size() {
        return this.tail.isSized() ? 1 + this.tail.size() : -1;
    }

    /**
     * Implements ObjectIterator directly, so it overrides next itself rather than a provideNext
     * hook.
     */
    private final class ElementPrependingIterator implements ObjectIterator<E> {

        private final ObjectIterator<E> tailIterator;
        /**
         * False until the head is returned; the head is yielded even when the tail is empty, so an
         * empty tail still gives one element.
         */
        private boolean headReturned;

        private ElementPrependingIterator() {
            this.tailIterator = HeadedByElementObjectIterable.this.tail.iterator();
        }

        @Override
        public boolean hasNext() {
            return !this.headReturned || this.tailIterator.hasNext();
        }

        @NotNull
        @Override
        public E next() {
            if (this.headReturned) return this.tailIterator.next();
            else {
                this.headReturned = true;
                return HeadedByElementObjectIterable.this.head;
            }
        }
    }

}
