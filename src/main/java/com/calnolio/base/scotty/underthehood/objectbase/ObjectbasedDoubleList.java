/*
 * Declares the underscore-prefixed element operations of a double list over ObjectbasedCollection,
 * with CM fixed to DoubleListChangeManager, and WDoubleListMethods<THIS>. Unlike the boolean and
 * byte variants it declares _sort.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.list.RDoubleList;
import com.calnolio.base.collection.list._internal._double.WDoubleListMethods;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedDoubleList<THIS extends RDoubleList>
        extends ObjectbasedCollection<DoubleListChangeManager>, WDoubleListMethods<THIS> {
    int _size();

    double _get(int index);

    double @NotNull [] _toArray();

    @NotNull
    DoubleIterator _iterator();

    void _inject(double value);
    void _inject(double[] elements, int off, int len);

    void _replaceAt(int index, double value);

    void _replaceAt(int index, double[] elements, int off, int len);

    void _sort();

    void _clear();

    void _trim();

    /**
     * Takes a list with the same THIS bound, so only a list of the same kind can be passed.
     */
    void _reset(ObjectbasedDoubleList<THIS> ln);

    ObjectbasedDoubleList<THIS> _clone(boolean keepListeners);
}
