/*
 * Object derived value whose value() returns the supplier's result on each read; the supplier is
 * declared not to return null, and the sources are passed to ObjectBinding2.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ObjectBinding<@NotNull E> extends ObjectBinding2<E> {

    private final Supplier<@NotNull E> supplier;

    public ObjectBinding(Supplier<@NotNull E> supplier, RCollection source) {
        super(source);
        this.supplier = supplier;
    }

    public ObjectBinding(Supplier<@NotNull E> supplier, RCollection... sources) {
        super(sources);
        this.supplier = supplier;
    }

    @Override
    E value() {
        return supplier.get();
    }
}
