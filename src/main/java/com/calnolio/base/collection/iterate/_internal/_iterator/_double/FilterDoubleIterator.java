/*
 * Filters a double iterator with a DoublePredicate, finding matches lazily and one at a time.
 * hasNext runs advance only when needsAdvance is set; advance skips rejected source values and
 * caches the first accepted one; next returns the cache and requests a fresh search.
 */
package com.calnolio.base.collection.iterate._internal._iterator._double;

import com.calnolio.base.collection.iterate.DoubleIterator;

import java.util.NoSuchElementException;
import java.util.function.DoublePredicate;

public final class FilterDoubleIterator implements DoubleIterator {

    private final DoubleIterator source;

    private final DoublePredicate predicate;

    private boolean needsAdvance = true;

    private double nextValue;

    /**
     * Whether nextValue holds an accepted element not yet returned; meaningful only while
     * needsAdvance is false.
     */
    private boolean hasNextValue;

    public FilterDoubleIterator(final DoubleIterator source, final DoublePredicate predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        if (needsAdvance) {
            advance();
        }
        return hasNextValue;
    }

    @Override
    public double next() {
        // For source 1.0, -2.0, 3.0 and predicate x > 0, the first next yields 1.0, then advance
        // skips -2.0 and the second next yields 3.0.
        if (hasNext()) {
            final double next = nextValue;
            needsAdvance = true;
            return next;
        }
        throw new NoSuchElementException();
    }

    private void advance() {
        assert needsAdvance;
        needsAdvance = false;
        while (source.hasNext()) {
            final double next = source.next();
            if (predicate.test(next)) {
                nextValue = next;
                hasNextValue = true;
                return;
            }
        }
        hasNextValue = false;
    }

}
