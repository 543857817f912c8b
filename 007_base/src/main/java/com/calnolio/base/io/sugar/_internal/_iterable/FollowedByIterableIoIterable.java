/*
 * Concatenates two IoIterables, so each iterator walks the first part and then the second. The
 * second part's iterator is opened only when the first runs out. The current and onFirst fields
 * track which part is in use, and both hasNext0 and next0 update them.
 */
package com.calnolio.base.io.sugar._internal._iterable;

import com.calnolio.base.io.sugar.IoIterable;
import com.calnolio.base.io.sugar.IoIterator;
import com.calnolio.base.io.sugar._internal._iterator.AbstractIoIterator;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class FollowedByIterableIoIterable<E> extends AbstractIoIterable<E> {

    public FollowedByIterableIoIterable(IoIterable<E> first, IoIterable<E> second) {
        this.first = first;
        this.second = second;
    }

    @Override
    @NotNull
    protected AbstractIoIterator<E> iterator0() {
        return new AbstractIoIterator<E>() {
            @Override
            public boolean hasNext0() throws IOException {
                boolean currentHasNext;
                try {
                    currentHasNext = current.hasNext();
                    if (currentHasNext)
                        return true;

                    // The switch happens at most once, and after it an exhausted second part makes
                    // this method return false. For example, with the first part empty and the
                    // second holding x, current switches to the second part and the method returns
                    // true.
                    if (onFirst) {
                        current = second.iterator();
                        onFirst = false;
                    }

                    return current.hasNext();
                } catch (IOException e) {
                    // propagate returns the exception unchanged, so the same IOException is
                    // rethrown.
                    throw propagate(e);
                }
            }

            @NotNull
            @Override
            public E next0() throws IOException {
                try {
                    // Switching parts here as well lets next0 work without a prior call to
                    // hasNext0.
                    if (onFirst && !current.hasNext()) {
                        current = second.iterator();
                        onFirst = false;
                    }

                    return current.next();
                } catch (IOException e) {
                    throw propagate(e);
                }
            }

            private static IOException propagate(IOException e) {
                return e;
            }


            private IoIterator<E> current = first.iterator();

            private boolean onFirst = true;
        };
    }

    private final IoIterable<E> first;

    private final IoIterable<E> second;

}
