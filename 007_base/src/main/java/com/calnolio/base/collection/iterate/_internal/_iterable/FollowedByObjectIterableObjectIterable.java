/*
 * Concatenates two ObjectIterables, so each iterator yields every element of the first and then
 * every element of the second, and the reported size is their combined size. Each
 * FollowedByIterator calls iterator() on both parts as soon as it is created, so both parts are
 * opened up front.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class FollowedByObjectIterableObjectIterable<E> extends AbstractObjectIterable<E> {

    public FollowedByObjectIterableObjectIterable(ObjectIterable<E> first, ObjectIterable<E> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    @NotNull
    public ObjectIterator<E> iterator() {
        return new FollowedByIterator();
    }

    // -1 when the size of either part is unknown
    @Override
    public int size() {
        // Parts of sizes 3 and 4 report 7. Checking isSized first keeps an unknown part's size()
        // out of the sum.
        return first.isSized() && second.isSized()
                ? first.size() + second.size()
                : -1;
    }

    private final ObjectIterable<E> first;

    private final ObjectIterable<E> second;


    private final class FollowedByIterator extends AbstractObjectIterator<E> {

        @Override
        public boolean hasNext() {
            return firstIterator.hasNext()
                    || secondIterator.hasNext();

        }

        @Override
        @NotNull
        protected E provideNext() {
            // The first part is checked again on every call, so elements come from the second part
            // only once the first reports no more.
            if (firstIterator.hasNext())
                return firstIterator.next();
            else
                return secondIterator.next();
        }

        private final ObjectIterator<E> firstIterator = first.iterator();

        private final ObjectIterator<E> secondIterator = second.iterator();

    }
}
