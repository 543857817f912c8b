package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.IntSupplier;

/**
 * Binding that derives an int value from one or more
 * {@link RCollection} instances using the supplied function.
 */
public final class IntBinding extends IntSoloBase {
    private final IntSupplier supplier;

    /**
     * Creates a new instance.
     *
     * @param supplier the supplier that provides the new value
     * @param asset    the {@link RCollection} to depend on
     */
    public IntBinding(final IntSupplier supplier, final RCollection asset) {
        super(asset);
        this.supplier = supplier;
    }

    /**
     * Creates a new instance.
     *
     * @param supplier the supplier that provides the new value
     * @param assets   the {@link RCollection}s to depend on
     */
    public IntBinding(final IntSupplier supplier, final RCollection... assets) {
        super(assets);
        this.supplier = supplier;
    }

    @Override
    Integer compute() {
        return supplier.getAsInt();
    }
}
