/*
 * A mutable stack kept in a LinkedList whose head is the top: push inserts at the head, and
 * peekOrNull and popOrNull read or remove the head, returning null when the list is empty. pop,
 * popOrDefault and popAsOptional build on popOrNull the same way the read-only peek variants build
 * on peekOrNull, and iteration and toArray both run from top to bottom.
 */
package com.calnolio.base.collection.sugar._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.iterate.underthehood.AbstractObjectIterable;
import com.calnolio.base.collection.sugar.WStack;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WStackImpl<@NotNull E> extends AbstractObjectIterable<E> implements WStack<E> {

    public WStackImpl(ObjectIterable<E> src) {
        // The items field is initialized before this body runs even though it is declared below;
        // add appends at the tail, so src's first element ends up on top, e.g. src [a, b] gives
        // peek a.
        src.forEach(items::add);
    }

    public WStackImpl() {}

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public @Nullable E peekOrNull() {
        return items.peek();
    }

    @Override
    public @NotNull ObjectIterator<E> iterator() {
        return new ObjectIterator<E>() {

            private final Iterator<E> innerIterator = items.iterator();

            @Override
            public boolean hasNext() {
                return innerIterator.hasNext();
            }

            @Override
            public @NotNull E next() {
                return innerIterator.next();
            }
        };
    }

    /**
     * Passing a zero-length array of componentType lets LinkedList allocate a result of that
     * runtime type and exact size, ordered top first.
     */
    @Override
    public @NotNull E[] toArray(@NotNull Class<E> componentType) {
        //noinspection SuspiciousToArrayCall
        return items.toArray((E[]) Array.newInstance(componentType, 0));
    }

    @Override
    public WStack<E> push(E toPush) {
        // Returns this so pushes can be chained; the new element is what the next peek or pop
        // sees.
        items.push(toPush);
        return this;
    }

    @Override
    public @NotNull E pop() {
        @Nullable E result = popOrNull();
        try {
            if (result == null) {
                throw new NoSuchElementException("stack is empty");
            }
            return result;
        } catch (NoSuchElementException e) {
            throw passThroughNoSuchElement(e);
        }
    }

    @Override
    public @Nullable E popOrNull() {
        return items.poll();
    }

    @Override
    public @NotNull E popOrDefault(@NotNull E ifEmpty) {
        @Nullable E result = popOrNull();
        return result == null ? ifEmpty : result;
    }

    @Override
    public @NotNull Optional<E> popAsOptional() {
        return Optional.ofNullable(popOrNull());
    }

    @Override
    public WStack<E> clear() {
        items.clear();
        return this;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private final LinkedList<E> items = new LinkedList<>();

    // :========================= non-public static =============================================================

    private static NoSuchElementException passThroughNoSuchElement(NoSuchElementException t) {
        return t;
    }

}
