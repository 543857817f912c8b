/*
 * Declares the set operations of a ChangeManager specialised to ObjectbasedSet. Each method takes
 * the set and a Txn, so every read, mutation and iteration is carried out within a given
 * transaction; the bulk variants take ObjectIterable arguments, and replaceAll takes two of them,
 * one for obsolete values and one for replacement values.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;

/**
 * The type argument fixes COLL, so the listener operations inherited from ChangeManager also take
 * an ObjectbasedSet.
 */
public interface SetChangeManager extends ChangeManager<ObjectbasedSet<?, ?>> {

    <E> boolean contains(ObjectbasedSet<?, E> set, E element, Txn tx);

    <E> int size(ObjectbasedSet<?, E> set, Txn tx);

    <E> boolean presentReturningWasAbsent(ObjectbasedSet<?, E> set, E element, Txn tx);

    <E> boolean presentAll(ObjectbasedSet<?, E> set, ObjectIterable<? extends E> c, Txn tx);

    <E> boolean absentReturningWasPresent(ObjectbasedSet<?, E> set, E o, Txn tx);

    <E> void absentAll(ObjectbasedSet<?, E> set, ObjectIterable<? extends E> c, Txn tx);

    <E> void clear(ObjectbasedSet<?, E> set, Txn tx);

    <E> ObjectIterator<E> iterator(ObjectbasedSet<?, E> set, Txn tx);

    <E> void replace(ObjectbasedSet<?, E> set, E obsoleteValue, E replacementValue, Txn tx);

    <E> void replaceAll(ObjectbasedSet<?, E> set, ObjectIterable<? extends E> obsoleteValues, ObjectIterable<? extends E> replacementValues, Txn tx);

    <E> void injectAll(ObjectbasedSet<?, E> set, ObjectIterable<? extends E> other, Txn tx);

}
