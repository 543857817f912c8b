/*
 * Checks the shared iterator rules of the writable collections. Changing a collection while one of
 * its iterators is open makes that iterator throw, and an iterator that has used up its elements
 * throws NoSuchElementException. Spliterators report the current size and stream the elements in
 * list order.
 */
package com.calnolio.base.collection._internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.set.WSet;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

class InternalIterableCollectionTest
{
    @Test
    void iteratorsFailOnChangeAndEndAtTheSize()
    {
        WList<String> list = WList.of("a", "b");
        // The first inject succeeds and appends "a", and the loop's next step throws; the
        // following assertion shows that one change stayed in the list.
        assertThrows(ConcurrentModificationException.class, () -> { for (String s : list) list.inject(s); });
        assertEquals("[a, b, a]", list.toString());
        WSet<String> set = WSet.of("a");
        ObjectIterator<String> it = set.iterator();
        assertEquals("a", it.next());
        assertThrows(NoSuchElementException.class, it::next);
        // The iterator is already exhausted, yet the change still makes even hasNext throw rather
        // than just return false.
        set.present("b");
        assertThrows(ConcurrentModificationException.class, it::hasNext);

        // The size estimate is the list's current size, which is 3 after the extra "a" from the
        // failed loop.
        assertEquals(3, list.spliterator().estimateSize());
        assertEquals("a,b,a", StreamSupport.stream(list.spliterator(), false).collect(Collectors.joining(",")));
        assertEquals("[k->1] 1", WMap.of("k", 1) + " " + WMap.of("k", 1).spliterator().estimateSize());
    }
}
