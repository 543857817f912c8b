/*
 * Keeps a last-in-first-out stack in one LinkedList field that every method shares. Push adds at
 * the head, and the pop methods take from the head. Iteration and toArray therefore run from the
 * top of the stack down. The pop variants differ only in how they handle an empty stack.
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

/**
 * Stack based on {@link LinkedList}.
 *
 * @param <E> the type of the elements in this stack.
 */
public final class WStackImpl<@NotNull E> extends AbstractObjectIterable<E> implements WStack<E> {

    public WStackImpl() {
    }

    public WStackImpl(ObjectIterable<E> predefinedElements) {
        // add appends at the tail, so the first predefined element ends up on top. Field
        // initializers run before this body, so deque already exists here even though it is
        // declared last.
        predefinedElements.forEach(deque::add);
    }

    @Override
    public int size() {
        return deque.size();
    }

    @Override
    public @Nullable E peekOrNull() {
        return deque.peek();
    }

    @Override
    public @NotNull ObjectIterator<E> iterator() {
        // Passes each call through to one LinkedList iterator, which is created when the wrapper
        // is created.
        final class WrapperIterator implements ObjectIterator<E> {

            private final Iterator<E> delegate =
                deque.iterator();

            @Override
            public @NotNull E next() {
                return delegate.next();
            }

            @Override
            public boolean hasNext() {
                return delegate.hasNext();
            }
        }
        return new WrapperIterator();
    }

    @Override
    public E @NotNull [] toArray(@NotNull Class<E> eClass) {
        // Passing a zero-length array makes toArray allocate a new array of exactly size()
        // elements with runtime type eClass.
        return deque.toArray((E[])Array.newInstance(eClass, 0));
    }

    @Override
    public WStack<E> push(E element) { deque.push(element); return this; }

    @Override
    public @NotNull E pop() {
        var result = popOrNull();
        try {
            // Elements are @NotNull, so a null from poll means the stack was empty.
            if (result == null) {
                throw new NoSuchElementException("stack is empty");
            }
            return result;
        }
        catch (NoSuchElementException x) {
            throw unwrap(x);
        }
    }

    @Override
    public @Nullable E popOrNull() {
        return deque.poll();
    }

    @Override
    public @NotNull E popOrDefault(@NotNull E defaultValue) {
        var result = popOrNull();
        // On an empty stack this returns defaultValue and leaves the stack unchanged.
        return (result != null) ? result : defaultValue;
    }

    @Override
    public @NotNull Optional<E> popAsOptional() { return Optional.ofNullable(popOrNull()); }

    @Override
    public WStack<E> clear() { deque.clear(); return this; }


    private static NoSuchElementException unwrap(NoSuchElementException from) {
        return from;
    }

    private final LinkedList<E> deque = new LinkedList<>();
}
