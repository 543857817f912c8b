/*
 * Narrows Iterator to one whose next is marked as never returning null.
 */
package com.calnolio.base.collection.iterate;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Iterator over non-null elements.
 */
public interface ObjectIterator<E> extends Iterator<E> {

    @Override
    boolean hasNext();

    @Override
    @NotNull
    E next();
}
