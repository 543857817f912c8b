/*
 * Read-only view of a multiset in which each element has a positive occurrence count. Iteration
 * yields element/count entries, and elements() yields the distinct elements alone.
 */
package com.calnolio.base.collection.sugar;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.sugar._internal.AbstractRCounterEntry;
import com.calnolio.base.sugar.Checks;

import org.jetbrains.annotations.NotNull;

public interface RCounter<E> extends ObjectIterable<RCounter.Entry<E>> {

    interface Entry<@NotNull E> {

        static <E> Entry<E> of(@NotNull E element, int count) {
            // checkArgument rejects a count below 1, so every entry built through of() has count
            // >= 1.
            Checks.checkArgument(count, count > 0, "count must be at least 1");
            // Equality and hashing come from AbstractRCounterEntry and are keyed on element plus
            // count.
            return new AbstractRCounterEntry<E>() {
                @Override
                public @NotNull E element() {
                    return element;
                }

                @Override
                public int count() {
                    return count;
                }
            };
        }

        @NotNull E element();

        int count();

        @Override
        boolean equals(Object o);

        @Override
        int hashCode();

    }

    int count(@NotNull E element);

    boolean contains(@NotNull E element);

    ObjectIterable<E> elements();

}
