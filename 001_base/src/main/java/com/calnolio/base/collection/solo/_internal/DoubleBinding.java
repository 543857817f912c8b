/*
 * Double derived value that calls the supplier on every read of value(), boxing the result; the
 * single source or the array of sources is passed to DoubleBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.DoubleSupplier;

public final class DoubleBinding extends DoubleBinding2 {

    private final DoubleSupplier supplier;

    public DoubleBinding(DoubleSupplier supplier, RCollection source) {
        super(source);
        this.supplier = supplier;
    }

    public DoubleBinding(DoubleSupplier supplier, RCollection... sources) {
        super(sources);
        this.supplier = supplier;
    }

    @Override
    Double value() {
        return supplier.getAsDouble();
    }
}
