/*
 * Base for long iterables whose final toString walks a fresh iterator and builds the bracketed
 * list itself.
 */
package com.calnolio.base.collection.iterate._internal._iterable;

import com.calnolio.base.collection.iterate.LongIterable;
import com.calnolio.base.collection.iterate.LongIterator;

/**
 * @hidden Implementation class
 */
public abstract class AbstractLongIterable implements LongIterable {

    @Override
    public final String toString() {
        StringBuilder buff = new StringBuilder().append('[');

        boolean first = true;
        LongIterator iterator = this.iterator();
        while (iterator.hasNext()) {
            // A separator goes before every element except the first, so values 5 and 6 give "[5,
            // 6]" and no elements give "[]".
            if (!first) buff.append(',').append(' ');
            else first = false;

            buff.append(iterator.next());
        }

        return buff.append(']').toString();
    }

}
