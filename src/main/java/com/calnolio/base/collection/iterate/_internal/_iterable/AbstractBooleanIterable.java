/*
 * Base for boolean iterables whose final toString renders the elements as a bracketed,
 * comma-separated list through IterableSugar.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.BooleanIterable;

/**
 * @hidden Implementation class
 */
public abstract class AbstractBooleanIterable implements BooleanIterable {

    @Override
    public final String toString() {
        return IterableSugar.toString(this);
    }

}
