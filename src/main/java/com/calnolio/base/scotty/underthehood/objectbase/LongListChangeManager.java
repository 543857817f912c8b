/*
 * Declares the read and write operations for an ObjectbasedLongList of WLongList. Each method gets
 * the list as self and a Txn, so the manager is not tied to one list. It matches the int and
 * double managers, including single and bulk forms of inject and replaceAt.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.LongIterator;
import com.calnolio.base.collection.list.WLongList;

public interface LongListChangeManager extends PrimitiveListChangeManager<ObjectbasedLongList<WLongList>> {

    int size(ObjectbasedLongList<WLongList> self, Txn txn);

    long get(ObjectbasedLongList<WLongList> self, int index, Txn txn);

    long[] toArray(ObjectbasedLongList<WLongList> self, Txn txn);

    LongIterator iterator(ObjectbasedLongList<WLongList> self, Txn txn);

    void inject(ObjectbasedLongList<WLongList> self, long element, Txn txn);

    /**
     * Bulk inject of the slice of elements marked by offset and length.
     */
    void inject(ObjectbasedLongList<WLongList> self, long[] elements, int offset, int length, Txn txn);

    void replaceAt(ObjectbasedLongList<WLongList> self, int index, long element, Txn txn);

    /**
     * Bulk replacement from index, taking the offset and length slice of elements.
     */
    void replaceAt(ObjectbasedLongList<WLongList> self, int index, long[] elements, int offset, int length, Txn txn);

    /**
     * sort has no Comparator parameter, so the manager picks the ordering.
     */
    void sort(ObjectbasedLongList<WLongList> self, Txn txn);

    void clear(ObjectbasedLongList<WLongList> self, Txn txn);

    void trim(ObjectbasedLongList<WLongList> self, Txn txn);
}
