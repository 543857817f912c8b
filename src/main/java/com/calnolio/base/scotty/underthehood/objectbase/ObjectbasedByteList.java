/*
 * Declares the underscore-prefixed element operations of a byte list. It combines
 * ObjectbasedCollection, with CM fixed to ByteListChangeManager, and WByteListMethods<THIS>, so
 * revision and listener routing come from the collection defaults.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.list.RByteList;
import com.calnolio.base.collection.list._internal._byte.WByteListMethods;

import org.jetbrains.annotations.NotNull;

public interface ObjectbasedByteList<THIS extends RByteList>
        extends ObjectbasedCollection<ByteListChangeManager>, WByteListMethods<THIS> {
    int _size();

    byte _get(int index);

    byte @NotNull [] _toArray();

    @NotNull
    ByteIterator _iterator();

    void _inject(byte value);
    void _inject(byte[] elements, int off, int len);

    void _replaceAt(int index, byte value);

    void _replaceAt(int index, byte[] elements, int off, int len);

    void _clear();

    void _trim();

    /**
     * Takes a list with the same THIS bound, so only a list of the same kind can be passed.
     */
    void _reset(ObjectbasedByteList<THIS> ln);

    ObjectbasedByteList<THIS> _clone(boolean keepListeners);
}
