/*
 * Declares the underscore-prefixed operations of an object list, with CM fixed to
 * ListChangeManager. These cover positional access, bulk insert and removal by indices, predicate
 * removal, reordering by reverse, comparator, index list or move, and iteration. Revision and
 * listener routing come from ObjectbasedCollection.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list._internal._object.WListMethods;

import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedList<THIS extends RList<E>, E>
        extends ObjectbasedCollection<ListChangeManager>, WListMethods<THIS, E> {
    int _size();

    @NotNull
    E _get(int index);

    int _indexOf(E element);

    /**
     * Needs componentClass because an array of the erased type E cannot be created from the type
     * parameter alone.
     */
    @NotNull
    E @NotNull [] _toArray(@NotNull Class<E> componentClass);

    void _injectAt(int index, @NotNull E element);

    void _injectAllAt(int index, @NotNull ObjectIterable<@NotNull ? extends E> elements);

    void _replaceAt(int index, @NotNull E element);

    void _extractAt(int index);

    @NotNull
    E _extractAtReturningElement(int index);

    void _extractAllAt(@NotNull IIntList indices);

    boolean _extractIf(@NotNull Predicate<@NotNull ? super E> predicate);

    void _clear();

    void _reverse();

    void _sort(Comparator<@NotNull ? super E> comparator);

    void _order(IIntList ln);

    void _move(int from, int to, int amount);


    @NotNull
    ObjectIterator<E> _iterator();

    void _trim();

    /**
     * Returns a wildcard type, unlike the primitive lists whose _clone keeps THIS.
     */
    ObjectbasedList<?, ?> _clone(boolean keepListeners);

    @Override
    default void o_initTransientContent() {
        ObjectbaseTrojan.initTransientListContentForObjectbase(this);
    }
}
