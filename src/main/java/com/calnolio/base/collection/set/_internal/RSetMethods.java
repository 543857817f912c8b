package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;

import org.jetbrains.annotations.NotNull;

/**
 * Reading methods of a set, shared by {@code RSet} and {@code RListSet}.
 */
public interface RSetMethods<@NotNull E> extends ObjectIterable<E>
{
    @Override
    int size();

    boolean contains(@NotNull E element);

    default boolean containsAll(@NotNull ObjectIterable<? extends E> elements)
    {
        for (E element : elements)
        {
            if (!contains(element))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the position of the element in iteration order, -1 if it is not present
     */
    default int indexOf(@NotNull E element)
    {
        int index = 0;
        for (E e : this)
        {
            if (e.equals(element))
            {
                return index;
            }
            index++;
        }
        return -1;
    }
}
