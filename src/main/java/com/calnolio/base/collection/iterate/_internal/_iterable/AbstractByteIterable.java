/*
 * Base for byte iterables; its final toString delegates to IterableSugar, giving text such as "[1,
 * 2]".
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.ByteIterable;

/**
 * @hidden Implementation class
 */
public abstract class AbstractByteIterable implements ByteIterable {

    @Override
    public final String toString() {
        return IterableSugar.toString(this);
    }

}
