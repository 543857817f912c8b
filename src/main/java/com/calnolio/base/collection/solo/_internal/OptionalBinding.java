/*
 * Yields a possibly null value by calling the supplier each time compute runs, with null standing
 * for absence; both constructors pass their collection argument to the superclass unchanged.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public final class OptionalBinding<@Nullable E> extends OptionalSolo<E> {
   private final Supplier<@Nullable E> supplier;

   public OptionalBinding(Supplier<@Nullable E> supplier, RCollection collection) {
      super(collection);
      this.supplier = supplier;
   }

   public OptionalBinding(Supplier<@Nullable E> supplier, RCollection... collection) {
      super(collection);
      this.supplier = supplier;
   }

   @Override
   @Nullable
   E compute() {
      return this.supplier.get();
   }
}
