package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.list._internal._object.WListMethods;
import com.calnolio.base.collection.set._internal.WSetMethods;

import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

/** Mix-in for all methods specific to {@link WListSet} `WListSet`s.
    <p>
    This type and all its methods must not be used in application code.
    </p>
*/
public interface WListSetMethods<THIS extends RListSetMethods<E>,E>
    extends RListSetMethods<E>, WSetMethods<THIS,E>, WListMethods<THIS,E> {

    // fully inherited from List method spec
    @Override
    default THIS inject(@NotNull E elem) {
        // Naming WListMethods.super picks the list default over any default this type also
        // inherits through WSetMethods.
        return WListMethods.super.inject(elem);
    }

    // fully inherited from List method spec
    @Override
    default THIS inject(@NotNull E @NotNull ... elems) {
        return WListMethods.super.inject(elems);
    }

    // fully inherited from List method spec
    @Override
    default THIS injectAll(@NotNull ObjectIterable<? extends E> elems) {
        return WListMethods.super.injectAll(elems);
    }

    // fully inherited from List method spec
    @Override
    THIS injectAt(int index, @NotNull E elem);

    // fully inherited from List method spec
    @Override
    default THIS injectAt(int index, @NotNull E @NotNull ... elems) {
        return WListMethods.super.injectAt(index, elems);
    }

    // fully inherited from List method spec
    @Override
    THIS injectAllAt(int index, @NotNull ObjectIterable<@NotNull ? extends E> elems);

    // fully inherited from List method spec
    @Override
    default @NotNull E injectReturningElement(@NotNull E elem) {
        return WListMethods.super.injectReturningElement(elem);
    }

    // fully inherited from Set method spec
    @Override
    default THIS replace(@NotNull E elem, @NotNull E replacement) {
        // The replacement takes the index the old element held, so the position in the list is
        // kept.
        return (THIS)replaceAt(indexOf(elem), replacement);
    }

    // fully inherited from Set method spec
    @Override
    default THIS extract(@NotNull E elem) {
        // The index is looked up first so that an absent element raises NoSuchElementException
        // naming the element, instead of reaching extractAt with -1.
        int index = indexOf(elem);
        if (index == -1) {
            throw new NoSuchElementException("element " + elem + " is not present");
        }
        extractAt(index);
        return (THIS)this;
    }

    // fully inherited from Set method spec
    @Override
    THIS extractAll(@NotNull ObjectIterable<? extends E> elems);

    // fully inherited from Set method spec
    @Override
    default THIS presentAll(@NotNull ObjectIterable<? extends E> elems) {
        // Keeps only elements absent from this set and not already collected, so repeats within
        // elems are added once. All of them are then appended in encounter order with a single
        // injectAllAt. Example: set [a] and elems [b, a, b, c] append [b, c], giving [a, b, c].
        WList<E> list = WList.of();
        Iterator<? extends E> iterator = elems.iterator();
        while (iterator.hasNext()) {
            E elem = iterator.next();
            if (!contains(elem) && !list.contains(elem)) {
                list.inject(elem);
            }
        }
        return injectAllAt(size(), list);
    }

    // Fully inherited from Set method spec.
    @Override
    default boolean presentReturningWasAbsent(@NotNull E elem) {
        // A new element is appended at the end. An existing one keeps its position and the set is
        // left unchanged.
        if (contains(elem)) {
            return false;
        }
        injectAt(size(), elem);
        return true;
    }

    // Like the method in List except that it's not optional because we can represent absence of elements here.
    @Override
    default THIS absent(@NotNull E elem) {
        return WListMethods.super.absent(elem);
    }

    // Fully inherited from Set method spec.
    @Override
    default boolean absentReturningWasPresent(@NotNull E elem) {
        // Unlike extract, an absent element is not an error here; the result is just false.
        int index = indexOf(elem);
        if (index >= 0) {
            extractAt(index);
            return true;
        }
        else {
            return false;
        }
    }

    // fully inherited from Set method spec
    @Override
    default THIS absentAll(@NotNull ObjectIterable<? extends E> elems) {
        return WListMethods.super.absentAll(elems);
    }

    // fully inherited from List method spec
    @Override
    THIS move(int firstElem, int firstTargetIndex, int nElems);

    // fully inherited from List method spec
    @Override
    THIS sort(@NotNull Comparator<@NotNull ? super E> compare);

    // fully inherited from List method spec
    @Override
    THIS reverse();

    // fully inherited from List method spec
    @Override
    THIS order(@NotNull IIntList indices);
}
