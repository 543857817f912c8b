/*
 * Base for double iterables; toString is final and delegates to IterableSugar, so subclasses
 * cannot change the bracketed list format.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.DoubleIterable;

/**
 * @hidden Implementation class
 */
public abstract class AbstractDoubleIterable implements DoubleIterable {

    @Override
    public final String toString() {
        return IterableSugar.toString(this);
    }

}
