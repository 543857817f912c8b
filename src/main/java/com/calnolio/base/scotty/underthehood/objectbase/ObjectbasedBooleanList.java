/*
 * Declares the underscore-prefixed element operations of a boolean list. It combines
 * ObjectbasedCollection, with CM fixed to BooleanListChangeManager, and WBooleanListMethods<THIS>,
 * so revision and listener routing come from the collection defaults.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.list.RBooleanList;
import com.calnolio.base.collection.list._internal._boolean.WBooleanListMethods;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedBooleanList<THIS extends RBooleanList>
        extends ObjectbasedCollection<BooleanListChangeManager>, WBooleanListMethods<THIS> {
    int _size();

    boolean _get(int index);

    boolean @NotNull [] _toArray();

    @NotNull
    BooleanIterator _iterator();

    void _inject(boolean value);
    void _inject(boolean[] elements, int off, int len);

    void _replaceAt(int index, boolean value);

    void _replaceAt(int index, boolean[] elements, int off, int len);

    void _clear();

    void _trim();

    /**
     * Takes a list with the same THIS bound, so only a list of the same kind can be passed.
     */
    void _reset(ObjectbasedBooleanList<THIS> ln);

    ObjectbasedBooleanList<THIS> _clone(boolean keepListeners);
}
