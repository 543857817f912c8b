/*
 * Declares the read and write operations for an ObjectbasedByteList of WByteList. Each method
 * takes the list as self plus a Txn, so the manager keeps no reference to any one list.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.ByteIterator;
import com.calnolio.base.collection.list.WByteList;

public interface ByteListChangeManager extends PrimitiveListChangeManager<ObjectbasedByteList<WByteList>> {

    int size(ObjectbasedByteList<WByteList> self, Txn txn);

    byte get(ObjectbasedByteList<WByteList> self, int index, Txn txn);

    byte[] toArray(ObjectbasedByteList<WByteList> self, Txn txn);

    ByteIterator iterator(ObjectbasedByteList<WByteList> self, Txn txn);

    void inject(ObjectbasedByteList<WByteList> self, byte element, Txn txn);

    /**
     * Bulk inject of the slice of elements picked out by offset and length.
     */
    void inject(ObjectbasedByteList<WByteList> self, byte[] elements, int offset, int length, Txn txn);

    void replaceAt(ObjectbasedByteList<WByteList> self, int index, byte element, Txn txn);

    /**
     * Bulk replacement from index, using an offset and length slice of elements.
     */
    void replaceAt(ObjectbasedByteList<WByteList> self, int index, byte[] elements, int offset, int length, Txn txn);

    /**
     * As with boolean lists, there is clear and trim but no sort here.
     */
    void clear(ObjectbasedByteList<WByteList> self, Txn txn);

    void trim(ObjectbasedByteList<WByteList> self, Txn txn);
}
