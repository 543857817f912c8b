/*
 * Yields an object value by calling the supplier each time compute runs; the two constructors
 * differ only in taking one collection or several, which go to the superclass unchanged.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.RCollection;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ObjectBinding<@NotNull E> extends ObjectSolo<E> {
   private final Supplier<@NotNull E> supplier;

   public ObjectBinding(Supplier<@NotNull E> supplier, RCollection collection) {
      super(collection);
      this.supplier = supplier;
   }

   public ObjectBinding(Supplier<@NotNull E> supplier, RCollection... collection) {
      super(collection);
      this.supplier = supplier;
   }

   @Override
   E compute() {
      return this.supplier.get();
   }
}
