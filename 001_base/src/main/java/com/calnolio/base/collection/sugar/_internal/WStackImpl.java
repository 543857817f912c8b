/*
 * Implements a stack of non-null elements on a LinkedList whose head is the top: push and the pop
 * variants work at the head, and iteration and toArray run from top to bottom. Every pop variant
 * goes through popOrNull, which relies on null meaning that the list is empty.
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

public final class WStackImpl<@NotNull E>
        extends AbstractObjectIterable<E> implements WStack<E> {
    private final LinkedList<E> elements = new LinkedList<>();

    public WStackImpl() {}

    public WStackImpl(ObjectIterable<E> elements) {
        // Appends in iteration order, so the first element of the given iterable ends up on top of
        // the stack.
        elements.forEach(this.elements::add);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public @Nullable E peekOrNull() {
        return elements.peek();
    }

    @Override
    public @NotNull ObjectIterator<E> iterator() {
        return new ObjectIterator<E>() {
            // Wraps the fail-fast LinkedList iterator, so changing the stack while iterating is
            // detected by that iterator.
            private final Iterator<E> delegate = elements.iterator();

            @Override
            public @NotNull E next() {
                return delegate.next();
            }

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }
        };
    }

    /**
     * Passing a zero-length array of the runtime element type lets LinkedList allocate a correctly
     * typed array of the exact size.
     */
    @Override
    public E @NotNull [] toArray(@NotNull Class<E> elementType) {
        //noinspection unchecked
        return elements.toArray((E[]) Array.newInstance(elementType, 0));
    }

    @Override
    public WStack<E> push(E element) {
        elements.push(element);
        return this;
    }

    @Override
    public @NotNull E pop() {
        var e = popOrNull();
        try {
            // Elements are non-null, so a null from popOrNull can only mean that the stack was
            // empty.
            if (e == null) {
                throw new NoSuchElementException("stack is empty");
            } else {
                return e;
            }
        } catch (NoSuchElementException ex) {
            // passThrough returns the exception unchanged, so the caller gets the
            // NoSuchElementException thrown just above.
            throw passThrough(ex);
        }
    }

    @Override
    public @Nullable E popOrNull() {
        return elements.poll(); // null if empty
    }

    @Override
    public @NotNull E popOrDefault(@NotNull E defaultValue) {
        var top = popOrNull();
        return top == null ? defaultValue : top;
    }

    @Override
    public @NotNull Optional<E> popAsOptional() {
        return Optional.ofNullable(popOrNull());
    }

    @Override
    public WStack<E> clear() {
        elements.clear();
        return this;
    }

    /** Returns the given exception unchanged. */
    private static NoSuchElementException passThrough(NoSuchElementException ex) {
        return ex;
    }
}
