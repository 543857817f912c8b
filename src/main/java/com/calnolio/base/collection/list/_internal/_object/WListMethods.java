/*
 * Mutation contract for writable lists, in which most operations are defaults built on a few
 * abstract primitives: injectAt and injectAllAt for insertion, replaceAtReturningOldElement,
 * extractAtReturningElement, and the inherited indexOf and size. Value-based removals and updates
 * first locate an element with indexOf and then act by index. The defaults return THIS for
 * chaining by casting this, so an implementor must declare itself as THIS.
 */
package com.calnolio.base.collection.list._internal._object;

import com.calnolio.base.collection.Update;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;

import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface WListMethods<@NotNull THIS extends RListMethods<E>, @NotNull E> extends RListMethods<E> {

    default @NotNull THIS inject(final @NotNull E element) {
        // Appending is insertion at the current size, so on an empty list the element goes to
        // index 0.
        injectAt(size(), element);
        return (THIS) this;
    }

    default @NotNull E injectReturningElement(final @NotNull E element) {
        inject(element);
        return element;
    }


    default @NotNull THIS inject(final @NotNull E @NotNull ... elements) {
        return injectAll(ObjectIterable.of(elements));
    }


    default @NotNull THIS injectAll(final @NotNull ObjectIterable<? extends E> elements) {
        return injectAllAt(size(), elements);
    }


    @NotNull THIS injectAt(final int index, final @NotNull E element);


    default @NotNull THIS injectAt(final int index, final @NotNull E... elements) {

        return injectAllAt(index, ObjectIterable.of(elements));
    }

    @NotNull THIS injectAllAt(final int index, final @NotNull ObjectIterable<? extends E> elements);



    default @NotNull THIS replaceAt(final int index, final @NotNull E element) {

        // The old element returned by the primitive is discarded.
        replaceAtReturningOldElement(index, element);
        return (THIS) this;
    }

    @NotNull E replaceAtReturningOldElement(final int index, final @NotNull E element);

    @NotNull THIS reset(final @NotNull ObjectIterable<E> elements);

    default @NotNull THIS extractAt(final int index) {

        extractAtReturningElement(index);
        return (THIS) this;
    }

    @NotNull E extractAtReturningElement(final int index);

    default @NotNull THIS extract(final @NotNull E element) {

        // Only the one position that indexOf reports is removed; a missing element throws
        // NoSuchElementException instead of being ignored.
        final int index = indexOf(element);
        if (index == -1) {
            throw new NoSuchElementException("element " + element + " is not present");
        }
        extractAt(index);
        return (THIS) this;
    }

    default @NotNull THIS extractAll(final @NotNull ObjectIterable<? extends E> elements) {

        // Removes one occurrence per given element, in iteration order; if an element is missing,
        // the exception stops the loop and the removals already done stay applied.
        elements.forEach(this::extract);
        return (THIS) this;
    }


    @NotNull THIS extractAllAt(final @NotNull IIntList indices);


    @NotNull THIS clear();

    default @NotNull THIS absent(final @NotNull E element) {

        absentReturningWasPresent(element);
        return (THIS) this;
    }

    default boolean absentReturningWasPresent(final @NotNull E element) {

        // Same lookup as extract, but a missing element returns false instead of throwing.
        final int index = indexOf(element);
        if (index == -1)
            return false;

        extractAt(index);
        return true;
    }

    default @NotNull THIS absentAll(final @NotNull ObjectIterable<? extends E> elements) {

        elements.forEach(this::absent);
        return (THIS) this;
    }


    @NotNull THIS extractIf(final @NotNull Predicate<? super E> predicate);

    @NotNull THIS sort(final @NotNull Comparator<? super E> comparator);

    @NotNull THIS move(final int oldIndex, final int newIndex, final int length);

    @NotNull THIS reverse();

    @NotNull THIS order(final @NotNull IIntList newIndices);

    @NotNull THIS trimToSize();



    default @NotNull THIS update(final @NotNull E element, final @NotNull Update<E> update) {

        return updateAt(indexOf(element), update);
    }

    @NotNull THIS updateAt(final int index, final @NotNull Update<E> update);
}
