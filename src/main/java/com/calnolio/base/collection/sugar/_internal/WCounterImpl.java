/*
 * Counter backed by a map from element to count, where a key is present only while its count is at
 * least 1. Increment inserts 1 or replaces the count with count+1, and decrement removes the key
 * on reaching zero, so contains() and elements() see only counted elements.
 */
package com.calnolio.base.collection.sugar._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.sugar.WCounter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WCounterImpl<E> implements WCounter<E> {

    @Override
    public WCounter<E> inc(@NotNull E e) {
        incReturningCount(e);
        return this;
    }

    @Override
    public int incReturningCount(@NotNull E e) {
        // Null means the element is not counted yet, so it is injected with count 1 rather than
        // replaced.
        @Nullable Integer count = counts.getOrNull(e);
        if (count == null) {
            counts.inject(e, 1);
            return 1;
        } else {
            int incedCount = count + 1;
            counts.replace(e, incedCount);
            return incedCount;
        }
    }

    @Override
    public WCounter<E> dec(@NotNull E e) {
        decReturningCount(e);
        return this;
    }

    @Override
    public int decReturningCount(@NotNull E e) {
        // Precondition: e must currently be counted, since this uses get rather than getOrNull and
        // unboxes the result to int.
        int count = counts.get(e);
        // Removing the key at 1 instead of storing 0 keeps every stored count positive. For
        // example, a count of 1 extracts the key and returns 0, while a count of 3 stores 2.
        if (count == 1) {
            counts.extract(e);
            return 0;
        }
        int decedCount = count - 1;
        counts.replace(e, decedCount);
        return decedCount;
    }

    @Override
    public boolean contains(@NotNull E element) {
        return counts.containsKey(element);
    }

    @Override
    public int count(@NotNull E element) {
        @Nullable Integer count = counts.getOrNull(element);
        return count == null ? 0 : count;
    }

    @Override
    public ObjectIterable<E> elements() {
        return counts.keys();
    }

    @NotNull
    @Override
    public ObjectIterator<Entry<E>> iterator() {
        // Each map entry passes Entry.of's count > 0 check, because stored counts never drop below
        // 1.
        return counts.map(entry -> Entry.of(entry.key(), entry.value())).iterator();
    }

    // -----------------------------------------------------------------------------------------------------------------

    private final WMap<E, Integer> counts = WMap.of();

}
