/*
 * Returns a double iterable's elements in ascending order, deferring all work until the first
 * hasNext or next. That first call takes toArray, sorts it with Arrays.sort and passes it to
 * createIDoubleList, whose iterator then serves every later call.
 */
package com.calnolio.base.collection.iterate._internal._iterator._double;

import com.calnolio.base.collection.iterate.DoubleIterable;
import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.list._internal._double.DoubleListTrojan;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

public final class SortedDoubleIterator implements DoubleIterator {

    private final DoubleIterable source;

    @Nullable
    private DoubleIterator iterator;

    public SortedDoubleIterator(final DoubleIterable source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        ensureSorted();
        assert iterator != null;
        return iterator.hasNext();
    }

    @Override
    public double next() {
        ensureSorted();
        assert iterator != null;
        return iterator.next();
    }

    private void ensureSorted() {
        if (iterator == null) {
            final double[] values = source.toArray();
            // Arrays.sort on doubles orders -0.0 before 0.0 and places NaN values last.
            Arrays.sort(values);
            iterator = DoubleListTrojan.createIDoubleList(values).iterator();
        }
    }

}
