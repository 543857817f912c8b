package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RSolo;

import org.jetbrains.annotations.Nullable;

/**
 * Type-independent access to the value of a solo.
 *
 * @param <E> enclosed element's type
 */
public interface RSoloValueAccess<E> extends RSolo {

    @Nullable E getOrNull();

    /**
     * @return the value of {@code solo}, {@code null} if it holds none
     */
    static <E> @Nullable E getOrNull(RSolo solo) {
        return ((RSoloValueAccess<E>) solo).getOrNull();
    }
}
