/*
 * Boolean derived value whose result is recomputed by calling the supplier each time value() is
 * read; the one or more source collections are passed to BooleanBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.BooleanSupplier;

public final class BooleanBinding extends BooleanBinding2 {

    private final BooleanSupplier supplier;

    public BooleanBinding(BooleanSupplier supplier, RCollection source) {
        super(source);
        this.supplier = supplier;
    }

    public BooleanBinding(BooleanSupplier supplier, RCollection... sources) {
        super(sources);
        this.supplier = supplier;
    }

    @Override
    Boolean value() {
        return supplier.getAsBoolean();
    }
}
