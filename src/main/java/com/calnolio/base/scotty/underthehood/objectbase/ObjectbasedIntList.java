/*
 * Declares the underscore-prefixed element operations of an int list over ObjectbasedCollection,
 * with CM fixed to IntListChangeManager, and WIntListMethods<THIS>, including _sort.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.RIntList;
import com.calnolio.base.collection.list._internal._int.WIntListMethods;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedIntList<THIS extends RIntList>
        extends ObjectbasedCollection<IntListChangeManager>, WIntListMethods<THIS> {
    int _size();

    int _get(int index);

    int @NotNull [] _toArray();

    @NotNull
    IntIterator _iterator();

    void _inject(int value);
    void _inject(int[] elements, int off, int len);

    void _replaceAt(int index, int value);

    void _replaceAt(int index, int[] elements, int off, int len);

    void _sort();

    void _clear();

    void _trim();

    void _reset(ObjectbasedIntList<THIS> ln);

    /**
     * Returns ObjectbasedIntList<THIS>, keeping the THIS bound, while ObjectbasedList._clone
     * returns a wildcard type.
     */
    ObjectbasedIntList<THIS> _clone(boolean keepListeners);
}
