/*
 * Passes on only the bytes from a source iterator that satisfy a predicate. advance reads the
 * source until a match, caching it in nextValue and setting hasNextValue; next returns that cache
 * and sets needsAdvance so the following hasNext searches again.
 */
package com.calnolio.base.collection.iterate._internal._iterator._byte;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.sugar.function.BytePredicate;

import java.util.NoSuchElementException;

public final class FilterByteIterator implements ByteIterator {

    private final ByteIterator source;

    private final BytePredicate predicate;

    private boolean needsAdvance = true;

    private byte nextValue;

    private boolean hasNextValue;

    public FilterByteIterator(final ByteIterator source, final BytePredicate predicate) {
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
    public byte next() {
        if (hasNext()) {
            final byte next = nextValue;
            needsAdvance = true;
            return next;
        }
        throw new NoSuchElementException();
    }

    private void advance() {
        assert needsAdvance;
        // Cleared before the loop so repeated hasNext calls reuse the cached result instead of
        // consuming more source elements.
        needsAdvance = false;
        while (source.hasNext()) {
            final byte next = source.next();
            if (predicate.test(next)) {
                nextValue = next;
                hasNextValue = true;
                return;
            }
        }
        // Source exhausted without a match; needsAdvance stays false, so hasNext keeps returning
        // false without touching the source again.
        hasNextValue = false;
    }

}
