/*
 * Supplies a list's read operations as default methods built on three abstract ones: size, get and
 * indexOf. Membership checks go through indexOf, and the iterator walks indices from 0 upward by
 * calling get, so an implementer only has to provide indexed access.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterator;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reading methods of a list, shared by {@code RList} and {@code RListSet}.
 */
public interface RListMethods<@NotNull E> extends ObjectIterable<E> {

    @Override
    int size();

    /**
     * @throws IndexOutOfBoundsException if the index is not between 0 and size - 1
     */
    @NotNull E get(int index);

    /**
     * @return the index of the element, -1 if it is not present
     */
    int indexOf(@NotNull E element);

    default boolean contains(@NotNull E element) {
        return indexOf(element) != -1;
    }

    /**
     * Returns true when elements is empty, and stops at the first element that is missing. Each
     * check is a full indexOf call, so the cost grows with both sizes.
     */
    default boolean containsAll(@NotNull ObjectIterable<? extends E> elements) {
        for (E element : elements) {
            if (!contains(element)) {
                return false;
            }
        }
        return true;
    }

    default @Nullable E firstOrNull() {
        return size() == 0 ? null : get(0);
    }

    default @NotNull E last() {
        final int size = size();
        if (size == 0) {
            throw new NoSuchElementException("list is empty");
        }
        return get(size - 1);
    }

    @Override
    default @NotNull ObjectIterator<E> iterator() {
        return new AbstractObjectIterator<E>() {
            private int index;

            @Override
            public boolean hasNext() {
                // size() is read again on every call rather than captured once, so the iteration
                // end follows the list's current size.
                return index < size();
            }

            @Override
            protected @NotNull E provideNext() {
                // Post-increment returns the element at the current index and then moves on. For a
                // list [a, b], the calls return a (index 0) and then b (index 1), after which
                // hasNext sees 2 < 2 and stops.
                return get(index++);
            }
        };
    }
}
