/*
 * Appends one extra element after every element of a source iterable. Each call to iterator()
 * builds a fresh inner iterator with its own source iterator and a flag recording whether the
 * trailing element has been handed out. The source is drained first, and the extra element comes
 * only once the source reports no more. Size is the source size plus one when known, otherwise -1.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import org.jetbrains.annotations.NotNull;

public final class FollowedByElementObjectIterable<E> extends AbstractObjectIterable<E> {

    public FollowedByElementObjectIterable(ObjectIterable<E> source, E element) {
        this.source = source;
        this.element = element;
    }


    @Override
    public @NotNull ObjectIterator<E> iterator() {
        return new FollowedByIterator();
    }

    @Override
    public int size() {
        // For example, a sized source of 3 gives 4; an unsized source makes this report -1 as
        // well.
        if (source.isSized()) {
            return source.size() + 1;
        } else {
            return -1;
        }
    }

    private final ObjectIterable<E> source;
    private final E element;

    private final class FollowedByIterator extends AbstractObjectIterator<E> {
        @Override
        public boolean hasNext() {
            // true if source has more, or we haven't yet returned element
            return sourceIterator.hasNext() || !elementReturned;
        }

        @Override
        protected @NotNull E provideNext() {
            // Checking the source first guarantees the extra element is yielded last, after the
            // source runs dry.
            if (sourceIterator.hasNext()) {
                return sourceIterator.next();
            } else {
                elementReturned = true;
                return element;
            }
        }

        /**
         * Obtained per inner iterator, so each new iteration restarts the source from its
         * beginning.
         */
        private final ObjectIterator<E> sourceIterator = source.iterator();
        private boolean elementReturned;
    }

}
