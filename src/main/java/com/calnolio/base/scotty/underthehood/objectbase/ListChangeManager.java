/*
 * Declares the element-level operations for an ObjectbasedList, on top of ChangeManager's revision
 * and listener methods. Each method is generic in the list's own type THIS, bounded by RList of E,
 * and in the element type E. One manager therefore serves lists of any element type while still
 * returning values typed as E. Reads and edits alike take the list as self and a Txn.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.RList;

import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * toArray needs a Class of E because an E[] cannot be built from the erased type alone. sort takes
 * a Comparator over a supertype of E, while order uses an IIntList of indexes. extractIf reports
 * through its boolean result, and the bulk inject, extract and absent methods accept
 * ObjectIterable of subtypes of E, whereas reset requires exactly E.
 */
public interface ListChangeManager extends ChangeManager<ObjectbasedList<?, ?>> {

    <THIS extends RList<E>, E> E get(ObjectbasedList<THIS, E> self, int index, Txn txn);

    <THIS extends RList<E>, E> int indexOf(ObjectbasedList<THIS, E> self, E element, Txn txn);

    <THIS extends RList<E>, E> int size(ObjectbasedList<THIS, E> self, Txn txn);

    <THIS extends RList<E>, E> E[] toArray(ObjectbasedList<THIS, E> self, Class<E> elementClass, Txn txn);

    <THIS extends RList<E>, E> ObjectIterator<E> iterator(ObjectbasedList<THIS, E> self, Txn txn);

    <THIS extends RList<E>, E> void replaceAt(ObjectbasedList<THIS, E> self, int index, E element, Txn txn);

    <THIS extends RList<E>, E> void injectAt(ObjectbasedList<THIS, E> self, int index, E element, Txn txn);

    <THIS extends RList<E>, E> void injectAllAt(ObjectbasedList<THIS, E> self, int index, ObjectIterable<? extends E> elements, Txn txn);

    <THIS extends RList<E>, E> void reset(ObjectbasedList<THIS, E> self, ObjectIterable<E> elements, Txn txn);

    <THIS extends RList<E>, E> E extractReturningElement(ObjectbasedList<THIS, E> self, int index, Txn txn);

    <THIS extends RList<E>, E> void extractAll(ObjectbasedList<THIS, E> self, @NotNull ObjectIterable<? extends E> elements, Txn txn);

    <THIS extends RList<E>, E> void extractAllAt(ObjectbasedList<THIS, E> self, Txn txn, @NotNull IIntList indexes);

    <THIS extends RList<E>, E> void clear(ObjectbasedList<THIS, E> self, Txn txn);

    <THIS extends RList<E>, E> void sort(ObjectbasedList<THIS, E> self, Comparator<? super E> comp, Txn txn);

    <THIS extends RList<E>, E> void reverse(ObjectbasedList<THIS, E> self, Txn txn);

    <THIS extends RList<E>, E> void order(ObjectbasedList<THIS, E> self, IIntList indexes, Txn txn);

    <THIS extends RList<E>, E> void move(ObjectbasedList<THIS, E> self, int moveIndex, int startIndex, int endIndex, Txn txn);

    <THIS extends RList<E>, E> void trim(ObjectbasedList<THIS, E> self, Txn txn);

    <THIS extends RList<E>, E> boolean extractIf(ObjectbasedList<THIS, E> self, Predicate<? super E> p, Txn txn);

    <THIS extends RList<E>, E> void absentAll(ObjectbasedList<THIS, E> self, @NotNull ObjectIterable<? extends E> element, Txn txn);
}
