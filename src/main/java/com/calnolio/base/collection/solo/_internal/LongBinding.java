package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.LongSupplier;

/**
 * Binding that derives a long value from one or more
 * {@link RCollection} instances using the supplied function.
 */
public final class LongBinding extends LongSolo {
    private final LongSupplier supplier;

    /**
     * Creates a new instance.
     *
     * @param supplier the supplier that provides the new value
     * @param asset    the {@link RCollection} to depend on
     */
    public LongBinding(final LongSupplier supplier, final RCollection asset) {
        super(asset);
        this.supplier = supplier;
    }

    /**
     * Creates a new instance.
     *
     * @param supplier the supplier that provides the new value
     * @param assets   the {@link RCollection}s to depend on
     */
    public LongBinding(final LongSupplier supplier, final RCollection... assets) {
        super(assets);
        this.supplier = supplier;
    }

    @Override
    Long compute() {
        return supplier.getAsLong();
    }
}
