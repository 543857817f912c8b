/*
 * Mutable counter where inc and dec move one element's count by one, either returning the counter
 * for chaining or returning the new count.
 */
package com.calnolio.base.collection.sugar;

import com.calnolio.base.collection.sugar._internal.WCounterImpl;

import org.jetbrains.annotations.NotNull;

public interface WCounter<E> extends RCounter<E> {

    static<E> WCounter<E> of() {
        return new WCounterImpl<>();
    }

    WCounter<E> inc(@NotNull E element);

    int incReturningCount(@NotNull E element);

    WCounter<E> dec(@NotNull E element);

    int decReturningCount(@NotNull E element);

}
