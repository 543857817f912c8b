/*
 * Declares the read and write operations for an ObjectbasedBooleanList of WBooleanList. Each
 * method receives the list as self together with a Txn rather than the manager holding a list, so
 * one manager can act on any number of lists.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.BooleanIterator;
import com.calnolio.base.collection.list.WBooleanList;

public interface BooleanListChangeManager extends PrimitiveListChangeManager<ObjectbasedBooleanList<WBooleanList>> {

    int size(ObjectbasedBooleanList<WBooleanList> self, Txn txn);

    boolean get(ObjectbasedBooleanList<WBooleanList> self, int index, Txn txn);

    boolean[] toArray(ObjectbasedBooleanList<WBooleanList> self, Txn txn);

    BooleanIterator iterator(ObjectbasedBooleanList<WBooleanList> self, Txn txn);

    void inject(ObjectbasedBooleanList<WBooleanList> self, boolean element, Txn txn);

    /**
     * Bulk form of inject. The offset and length select the slice of elements to add, so the whole
     * array need not be passed.
     */
    void inject(ObjectbasedBooleanList<WBooleanList> self, boolean[] elements, int offset, int length, Txn txn);

    void replaceAt(ObjectbasedBooleanList<WBooleanList> self, int index, boolean element, Txn txn);

    /**
     * Bulk replacement starting at index, with the same offset and length slice of elements as the
     * bulk inject.
     */
    void replaceAt(ObjectbasedBooleanList<WBooleanList> self, int index, boolean[] elements, int offset, int length, Txn txn);

    /**
     * Boolean lists get clear and trim but, unlike the int, long and double managers, no sort.
     */
    void clear(ObjectbasedBooleanList<WBooleanList> self, Txn txn);

    void trim(ObjectbasedBooleanList<WBooleanList> self, Txn txn);
}
