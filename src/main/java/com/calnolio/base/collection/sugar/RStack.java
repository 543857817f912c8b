/*
 * A read-only stack whose element access all rests on the abstract peekOrNull, where null means
 * empty: peek turns that null into a NoSuchElementException, peekOrDefault substitutes the
 * caller's value, and peekAsOptional wraps the result. Because null is the empty signal, elements
 * are marked non-null.
 */
package com.calnolio.base.collection.sugar;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.util.NoSuchElementException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RStack<@NotNull E> extends ObjectIterable<E> {

    @Override
    int size();

    default @NotNull E peek() {
        @Nullable E result = peekOrNull();
        try {
            if (result == null) {
                throw new NoSuchElementException("stack is empty");
            }
            return result;
        } catch (NoSuchElementException e) {
            throw passThroughNoSuchElement(e);
        }
    }

    @Nullable E peekOrNull();

    default @NotNull E peekOrDefault(@NotNull E ifEmpty) {
        @Nullable E result = peekOrNull();
        // An empty stack returns ifEmpty, and the top element is never removed here.
        return result == null ? ifEmpty : result;
    }

    default @NotNull Optional<E> peekAsOptional() {
        return Optional.ofNullable(peekOrNull());
    }

    // :========================= non-public static =============================================================

    private static NoSuchElementException passThroughNoSuchElement(NoSuchElementException t) {
        return t;
    }

}
