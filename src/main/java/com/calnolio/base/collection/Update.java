package com.calnolio.base.collection;

import org.jetbrains.annotations.NotNull;

/**
 * For performing updates over {@link RCollection}s.
 */
public interface Update<@NotNull E> {
    /**
     * Properly update element.
     *
     * @param element simply element, non-null
     */
    void apply(@NotNull E element);
}
