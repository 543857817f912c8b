package com.calnolio.base.sugar;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// A space-optimized holder of listeners: null for no listener, the listener itself for
// exactly one, and an array for two or more.
public final class ListenerChain
{
    private ListenerChain() {}

    public static @NotNull <E> Object inject(@Nullable Object listeners, @NotNull E listener)
    {
        if (listeners == null) return listener;

        if (listeners instanceof Object[])
        {
            Object[] oldArray = (Object[]) listeners;
            Object[] newArray = Arrays.copyOf(oldArray, oldArray.length + 1);
            newArray[newArray.length - 1] = listener;
            return newArray;
        }
        else
        {
            // This corresponds to exactly 1 listener
            return new Object[] {listeners, listener};
        }
    }

    public static @Nullable <E> Object extract(@Nullable Object listeners, @NotNull E listener)
    {
        try
        {
            return extractByPredicate(listeners, i -> i == listener);
        }
        catch (NoSuchElementException e)
        {
            throw new NoSuchElementException("listener not found: " + listener);
        }
    }

    // Removes the first listener matching `predicate`; throws if no listener matches.
    public static @Nullable Object extractByPredicate(@Nullable Object listeners, Predicate<?> predicate)
    {
        @SuppressWarnings("unchecked")
        Predicate<Object> intelliJsPredicate = (Predicate<Object>) predicate;
        if (listeners instanceof Object[])
        {
            // This corresponds to 2 or more listeners
            // `Assert` because non-array instances represent a single listener
            Object[] oldListenerArray = (Object[]) listeners;
            assert oldListenerArray.length > 1;

            if (oldListenerArray.length == 2)
            {
                if (intelliJsPredicate.test(oldListenerArray[0]))
                    return oldListenerArray[1];
                else if (intelliJsPredicate.test(oldListenerArray[1]))
                    return oldListenerArray[0];
                else
                    throw new NoSuchElementException("listener not found: " + predicate);
            }

            int oldLength = oldListenerArray.length;
            Object[] newListenerArray = new Object[oldLength - 1];
            for (int i = 0; i < oldLength; i++)
            {
                if (intelliJsPredicate.test(oldListenerArray[i]))
                {
                    // This means we've hit the listener we want to extract
                    if (i < oldLength - 1)
                        System.arraycopy(oldListenerArray, i + 1, newListenerArray, i, oldLength - i - 1);
                    return newListenerArray;
                }
                else
                {
                    if (i == oldLength - 1) throw new NoSuchElementException("listener not found: " + predicate);
                    newListenerArray[i] = oldListenerArray[i];
                }
            }
            return newListenerArray;
        }
        else
        {
            if (listeners != null && intelliJsPredicate.test(listeners))
                // This means `listener` was the sole listener.
                return null;
            else throw new NoSuchElementException("listener not found: " + predicate);
        }
    }
    
    public static <E> void fire(Object listeners, Consumer<E> command)
    {
        if (listeners == null) return;

        if (listeners instanceof Object[])
        {
            // This corresponds to at least 2 listeners
            Object[] listenerArray = (Object[]) listeners;
            assert listenerArray.length > 1;
            for (Object listener : listenerArray)
            {
                @SuppressWarnings("unchecked")
                E typesafeListener = (E) listener;
                command.accept(typesafeListener);
            }
        }
        else
        {
            // This corresponds to exactly 1 listener
            @SuppressWarnings("unchecked")
            E typesafeListener = (E) listeners;
            command.accept(typesafeListener);
        }
    }
}
