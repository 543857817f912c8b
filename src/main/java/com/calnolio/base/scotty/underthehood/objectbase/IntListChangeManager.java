/*
 * Declares the read and write operations for an ObjectbasedIntList of WIntList, each receiving the
 * list as self and a Txn. It mirrors the double and long managers, including a comparator-free
 * sort.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.list.WIntList;

public interface IntListChangeManager extends PrimitiveListChangeManager<ObjectbasedIntList<WIntList>> {

    int size(ObjectbasedIntList<WIntList> self, Txn txn);

    int get(ObjectbasedIntList<WIntList> self, int index, Txn txn);

    int[] toArray(ObjectbasedIntList<WIntList> self, Txn txn);

    IntIterator iterator(ObjectbasedIntList<WIntList> self, Txn txn);

    void inject(ObjectbasedIntList<WIntList> self, int element, Txn txn);

    /**
     * Bulk inject of the slice of elements given by offset and length.
     */
    void inject(ObjectbasedIntList<WIntList> self, int[] elements, int offset, int length, Txn txn);

    void replaceAt(ObjectbasedIntList<WIntList> self, int index, int element, Txn txn);

    /**
     * Bulk replacement starting at index, using the offset and length slice of elements.
     */
    void replaceAt(ObjectbasedIntList<WIntList> self, int index, int[] elements, int offset, int length, Txn txn);

    /**
     * No Comparator is accepted, so the order is fixed by the manager itself.
     */
    void sort(ObjectbasedIntList<WIntList> self, Txn txn);

    void clear(ObjectbasedIntList<WIntList> self, Txn txn);

    void trim(ObjectbasedIntList<WIntList> self, Txn txn);
}
