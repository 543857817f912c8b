/*
 * Optional binding whose value is whatever the supplier returns, with one or several collections
 * handed to the base class as dependencies.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class OptionalBinding<@Nullable E>

        extends AbstractOptionalBinding<E> {

    private final Supplier<@Nullable E> supplier;

    public OptionalBinding(Supplier<@Nullable E> supplier, RCollection dependency) {
        super(dependency);
        this.supplier = supplier;
    }

    public OptionalBinding(Supplier<@Nullable E> supplier, RCollection... dependencies) {
        super(dependencies);
        this.supplier = supplier;
    }

    @Override
    @Nullable E compute() {
        return supplier.get();
    }
}
