/*
 * Mutable stack of non-null elements, built empty or from an iterable. push and clear return the
 * stack for chaining, and the pop variants differ in how an empty stack surfaces: null, a default,
 * or an Optional.
 */
package com.calnolio.base.collection.sugar;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.sugar._internal.WStackImpl;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WStack<@NotNull E> extends RStack<E> {

    static<E> WStack<E> of() {
        return new WStackImpl<>();
    }

    static<E> WStack<E> ofAll(ObjectIterable<E> toPush) {
        return new WStackImpl<>(toPush);
    }

    WStack<E> push(E toPush);

    @NotNull E pop();

    @Nullable E popOrNull();

    @NotNull E popOrDefault(@NotNull E ifEmpty);

    @NotNull Optional<E> popAsOptional();

    WStack<E> clear();

}
