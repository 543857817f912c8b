package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.list.IList;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the public list interfaces access to the package-private {@link IList} implementations.
 */
public final class ListTrojan {

    private ListTrojan() {
    }

    public static <E> IList<E> createIList(@NotNull E value) {
        return new SingletonIList<>(value);
    }

    /**
     * The array is kept without copy: pass only a fresh one.
     */
    @SuppressWarnings("unchecked")
    public static <E> IList<E> createIList(@NotNull Object @NotNull [] values) {
        if (values.length == 0) {
            return EmptyIList.get();
        } else if (values.length == 1) {
            return new SingletonIList<>((E) values[0]);
        }
        return new ArrayIList<>((E[]) values);
    }
}
