/*
 * Gives counter entries value semantics: equals accepts any RCounter.Entry and compares the counts
 * first and then the elements with equals, and hashCode combines element and count so equal
 * entries hash alike.
 */
package com.calnolio.base.collection.sugar._internal;

import com.calnolio.base.collection.sugar.RCounter;

import java.util.Objects;

public abstract class AbstractRCounterEntry<E> implements RCounter.Entry<E> {
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof RCounter.Entry<?>)) {
            return false;
        } else {
            var pair = (RCounter.Entry<?>) obj;
            return this.count() == pair.count() && this.element().equals(pair.element());
        }
    }

    @Override
    public final int hashCode() {
        return Objects.hash(element(), count());
    }
}
