/*
 * Yields only those values of a source iterator that pass a predicate, looking one match ahead.
 * hasNext pulls from the source until a match is found and caches it; next hands out the cached
 * value and marks that a new look-ahead is due.
 */
package com.calnolio.base.collection.iterate._internal._iterator._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.sugar.function.BooleanPredicate;

import java.util.NoSuchElementException;

public final class FilterBooleanIterator implements BooleanIterator {

    private final BooleanIterator source;

    private final BooleanPredicate predicate;

    /**
     * True while the cached look-ahead is used up or not yet computed, so the next hasNext must
     * call advance first.
     */
    private boolean needsAdvance = true;

    private boolean nextValue;

    private boolean hasNextValue;

    public FilterBooleanIterator(final BooleanIterator source, final BooleanPredicate predicate) {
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
    public boolean next() {
        if (hasNext()) {
            final boolean next = nextValue;
            // Forces the following hasNext to search the source again; without it the same value
            // would be returned repeatedly.
            needsAdvance = true;
            return next;
        }
        throw new NoSuchElementException();
    }

    private void advance() {
        assert needsAdvance;
        needsAdvance = false;
        while (source.hasNext()) {
            final boolean next = source.next();
            if (predicate.test(next)) {
                nextValue = next;
                hasNextValue = true;
                return;
            }
        }
        hasNextValue = false;
    }

}
