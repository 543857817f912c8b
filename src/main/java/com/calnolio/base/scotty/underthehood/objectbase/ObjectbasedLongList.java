/*
 * Declares the underscore-prefixed element operations of a long list over ObjectbasedCollection,
 * with CM fixed to LongListChangeManager, and WLongListMethods<THIS>, including _sort.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.list.RLongList;
import com.calnolio.base.collection.list._internal._long.WLongListMethods;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedLongList<THIS extends RLongList>
        extends ObjectbasedCollection<LongListChangeManager>, WLongListMethods<THIS> {
    int _size();

    long _get(int index);

    long @NotNull [] _toArray();

    @NotNull
    LongIterator _iterator();

    void _inject(long value);
    void _inject(long[] elements, int off, int len);

    void _replaceAt(int index, long value);

    void _replaceAt(int index, long[] elements, int off, int len);

    void _sort();

    void _clear();

    void _trim();

    /**
     * Takes a list with the same THIS bound, so only a list of the same kind can be passed.
     */
    void _reset(ObjectbasedLongList<THIS> ln);

    ObjectbasedLongList<THIS> _clone(boolean keepListeners);
}
