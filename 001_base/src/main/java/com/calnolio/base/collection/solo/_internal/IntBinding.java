/*
 * Integer derived value that calls the supplier on every read of value() and boxes the result; the
 * sources are passed to IntBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.IntSupplier;

public final class IntBinding extends IntBinding2 {

    private final IntSupplier supplier;

    public IntBinding(IntSupplier supplier, RCollection source) {
        super(source);
        this.supplier = supplier;
    }

    public IntBinding(IntSupplier supplier, RCollection... sources) {
        super(sources);
        this.supplier = supplier;
    }

    @Override
    Integer value() {
        return supplier.getAsInt();
    }
}
