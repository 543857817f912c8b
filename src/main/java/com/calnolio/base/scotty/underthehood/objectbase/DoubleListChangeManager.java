/*
 * Declares the read and write operations for an ObjectbasedDoubleList of WDoubleList. Each method
 * is given the list as self and a Txn, so any number of lists can share one manager. Besides
 * single and bulk inject and replaceAt, it offers sort, clear and trim.
 */
package com.calnolio.base.scotty.underthehood.objectbase;

import com.calnolio.base.collection.iterate.DoubleIterator;
import com.calnolio.base.collection.list.WDoubleList;

public interface DoubleListChangeManager extends PrimitiveListChangeManager<ObjectbasedDoubleList<WDoubleList>> {

    int size(ObjectbasedDoubleList<WDoubleList> self, Txn txn);

    double get(ObjectbasedDoubleList<WDoubleList> self, int index, Txn txn);

    double[] toArray(ObjectbasedDoubleList<WDoubleList> self, Txn txn);

    DoubleIterator iterator(ObjectbasedDoubleList<WDoubleList> self, Txn txn);

    void inject(ObjectbasedDoubleList<WDoubleList> self, double element, Txn txn);

    /**
     * Bulk inject of the elements slice chosen by offset and length.
     */
    void inject(ObjectbasedDoubleList<WDoubleList> self, double[] elements, int offset, int length, Txn txn);

    void replaceAt(ObjectbasedDoubleList<WDoubleList> self, int index, double element, Txn txn);

    /**
     * Replaces from index with the offset and length slice of elements.
     */
    void replaceAt(ObjectbasedDoubleList<WDoubleList> self, int index, double[] elements, int offset, int length, Txn txn);

    /**
     * sort takes no Comparator, unlike the object list's sort, so the manager alone decides the
     * ordering.
     */
    void sort(ObjectbasedDoubleList<WDoubleList> self, Txn txn);

    void clear(ObjectbasedDoubleList<WDoubleList> self, Txn txn);

    void trim(ObjectbasedDoubleList<WDoubleList> self, Txn txn);
}
