/*
 * Long derived value that calls the supplier on every read of value(), boxing the result; the
 * single source or the array of sources is passed to LongBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.LongSupplier;

public final class LongBinding extends LongBinding2 {

    private final LongSupplier supplier;

    public LongBinding(LongSupplier supplier, RCollection source) {
        super(source);
        this.supplier = supplier;
    }

    public LongBinding(LongSupplier supplier, RCollection... sources) {
        super(sources);
        this.supplier = supplier;
    }

    @Override
    Long value() {
        return supplier.getAsLong();
    }
}
