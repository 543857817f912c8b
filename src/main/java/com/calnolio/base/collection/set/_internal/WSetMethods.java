/*
 * Contract for mutating set operations, parameterized by the self type THIS so each call returns
 * the implementing set for chaining. Several defaults reduce to abstract primitives: varargs forms
 * wrap elements with ObjectIterable.of and call the matching All method, and present or absent
 * call the boolean variant and discard its result.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface WSetMethods<THIS extends RSetMethods<E>, E> extends RSetMethods<E>
{
    THIS inject(@NotNull E element);

    /**
     * Returns the argument itself, so callers can inject and keep using the value in one
     * expression.
     */
    @NotNull
    default E injectReturningElement(@NotNull E element)
    {
        this.inject(element);
        return element;
    }

    default THIS inject(@NotNull E @NotNull ... elements)
    {
        return this.injectAll(ObjectIterable.of(elements));
    }

    THIS injectAll(@NotNull ObjectIterable<? extends E> elements);

    THIS replace(@NotNull E oldElement, @NotNull E newElement);


    THIS reset(@NotNull ObjectIterable<E> newset);

    THIS extract(@NotNull E element);

    THIS extractAll(@NotNull ObjectIterable<? extends E> elements);

    THIS clear();

    default THIS present(@NotNull E element)
    {
        presentReturningWasAbsent(element);
        // The cast is unchecked; it relies on implementers binding THIS to their own type.
        return (THIS) this;
    }

    boolean presentReturningWasAbsent(@NotNull E element);

    default THIS present(@NotNull E... elements)
    {
        return this.presentAll(ObjectIterable.of(elements));
    }

    THIS presentAll(@NotNull ObjectIterable<? extends E>  elements);

    default THIS absent(@NotNull E element)
    {
        absentReturningWasPresent(element);
        return (THIS) this;
    }

    boolean absentReturningWasPresent(@NotNull E element);

    THIS absentAll(@NotNull ObjectIterable<? extends E> elements);

    THIS extractIf(@NotNull Predicate<? super E> predicate);
}
