/*
 * Yields one fixed head element and then every element of a tail IoIterable. Each iterator opens
 * the tail's iterator as soon as it is built. A headTaken flag, shared by hasNext0 and next0,
 * makes the head come first and only once.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class HeadedByElementIoIterable<E> extends AbstractIoIterable<E> {

    public HeadedByElementIoIterable(E head, IoIterable<E> tail) {
        this.head = head;
        this.tail = tail;
    }

    @Override
    @NotNull
    protected AbstractIoIterator<E> iterator0() {
        return new AbstractIoIterator<E>() {
            @Override
            public boolean hasNext0() throws IOException {
                try {
                    // This is true while the head is still pending, so the tail is consulted only
                    // after the head has been returned.
                    return !headTaken || tailIterator.hasNext();
                } catch (IOException e) {
                    throw propagate(e);
                }
            }

            @NotNull
            @Override
            public E next0() throws IOException {
                try {
                    if (!headTaken) {
                        headTaken = true;
                        return head;
                    }
                    return tailIterator.next();
                } catch (IOException e) {
                    throw propagate(e);
                }
            }

            private static IOException propagate(IOException e) {
                return e;
            }


            // This iterator is opened when the outer iterator is created, even if only the head is
            // ever read.
            private final IoIterator<E> tailIterator = tail.iterator();

            private boolean headTaken;
        };
    }

    private final E head;

    private final IoIterable<E> tail;

}
