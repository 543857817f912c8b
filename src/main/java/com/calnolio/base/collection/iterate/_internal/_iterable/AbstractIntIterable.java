/*
 * Base for int iterables; its final toString delegates to IterableSugar for the "[a, b, c]"
 * rendering.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.IntIterable;

/**
 * @hidden Implementation class
 */
public abstract class AbstractIntIterable implements IntIterable {

    @Override
    public final String toString() {
        return IterableSugar.toString(this);
    }

}
