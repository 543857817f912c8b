/*
 * Iterator over exactly one boolean: the first next returns the value and sets consumed, after
 * which hasNext is false and next throws NoSuchElementException.
 */
package com.calnolio.base.collection.iterate._internal._iterator._boolean;

import com.calnolio.base.collection.iterate.BooleanIterator;

import java.util.NoSuchElementException;

public final class SingletonBooleanIterator implements BooleanIterator {

    private final boolean value;

    /**
     * Flips to true on the first next and is never reset, so the value is handed out once.
     */
    private boolean consumed;

    public SingletonBooleanIterator(final boolean value) {
        this.value = value;
    }

    @Override
    public boolean hasNext() {
        return !consumed;
    }

    @Override
    public boolean next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        consumed = true;
        return value;
    }

}
