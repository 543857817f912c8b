/*
 * Wraps an IoIterable so that iterating it yields all of that iterable's elements and then one
 * extra element at the end. Each call to iterator0 opens a new underlying iterator with its own
 * flag, so the extra element comes once per iteration.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public final class FollowedByElementIoIterable<E> extends AbstractIoIterable<E> {

    private final IoIterable<E> iterable;
    private final E element;

    public FollowedByElementIoIterable(IoIterable<E> iterable,
                                       E element) {
        this.iterable = iterable;
        this.element = element;
    }

    @Override
    @NotNull
    protected AbstractIoIterator<E> iterator0() {
        return new AbstractIoIterator<E>() {
            private final IoIterator<E> iterator = iterable.iterator();
            // Set once the trailing element has been returned, so hasNext0 then depends only on
            // the wrapped iterator.
            private boolean elementReturned = false;

            @Override public boolean hasNext0() throws IOException {
                return iterator.hasNext() || !elementReturned;
            }

            @Override @NotNull public E next0() throws IOException {
                // Wrapped elements come first: wrapping [a, b] with c yields a, then b, then c.
                if (iterator.hasNext()) return iterator.next();
                if (!elementReturned) {
                    elementReturned = true;
                    return element;
                }

                // Reached only when the wrapped iterator is exhausted and the trailing element was
                // already returned.
                throw new NoSuchElementException();
            }
        };
    }

}
