/*
 * Base for counter entries that fixes equality, so any RCounter.Entry with the same count and an
 * equal element is equal. hashCode combines the same two values, so equal entries hash alike.
 */
package com.calnolio.base.collection.sugar._internal;

import com.calnolio.base.collection.sugar.RCounter;

import java.util.Objects;

public abstract class AbstractRCounterEntry<E> implements RCounter.Entry<E> {

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RCounter.Entry)) return false;
        RCounter.Entry<?> thatCounterEntry = (RCounter.Entry<?>) o;
        return count() == thatCounterEntry.count() && element().equals(thatCounterEntry.element());
    }

    @Override
    public final int hashCode() {
        return Objects.hash(element(), count());
    }

}
