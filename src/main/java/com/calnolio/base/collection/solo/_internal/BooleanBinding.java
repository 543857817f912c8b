/*
 * A read-only boolean solo whose value is computed from a BooleanSupplier; the collections passed
 * in go to BooleanSoloBase as its subscriptions.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.BooleanSupplier;

public final class BooleanBinding extends BooleanSoloBase {

    private final BooleanSupplier supplier;

    public BooleanBinding(final BooleanSupplier supplier, final RCollection subscription) {
        super(subscription);
        this.supplier = supplier;
    }

    public BooleanBinding(final BooleanSupplier supplier, final RCollection... subscriptions) {
        super(subscriptions);
        this.supplier = supplier;
    }

    @Override
    Boolean compute() {
        return supplier.getAsBoolean();
    }
}
