/*
 * Checks the list types from several sides. Immutable lists and builders are tested, as are
 * writable list operations, whose results are traced element by element. The events fired for each
 * change carry indices and elements, and listeners and live solo values follow the list. Events
 * are replayed onto copies, mapped views write through to their source, and selections and index
 * ranges follow the list's changes.
 */
package com.calnolio.base.collection.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.iterate.IntIterator;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.solo.RBoolean;
import com.calnolio.base.collection.solo.RInt;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ListTest
{
    @Test
    void immutableListsAndBuilders()
    {
        assertEquals("[a, b] [a] [] [x, y]", IList.of("a", "b") + " " + IList.of("a") + " " + IList.of() + " "
                + Stream.of("x", "y").collect(IList.collector()));
        assertEquals(IList.of("a", "b"), IList.ofAll(WList.of("a", "b")));
        assertEquals(WList.of("a", "b").hashCode(), IList.of("a", "b").hashCode());
        assertEquals("[z, b]", IListBuilder.<String>of().inject("a", "b").replaceAt(0, "z").build().toString());
        assertEquals("[0, 7] [true, false] [1, 2] [3.5]", IIntListBuilder.ofSize(2).replaceAt(1, 7).build() + " "
                + IBooleanList.of(true, false) + " " + ILongList.of(ObjectIterable.of(1L, 2L)) + " " + IDoubleList.of(3.5));
        // sort works in place on the writable list and returns it, so it can be compared with an
        // immutable list.
        assertEquals(IIntList.of(1, 2), WIntList.of(2, 1).sort());
        // A null element is rejected with NullPointerException.
        assertThrows(NullPointerException.class, () -> IList.of("a", null));
    }

    @Test
    void writableListOperations()
    {
        WList<String> list = WList.of("a", "b", "c", "d", "e");
        // The two elements at index 0 are moved so that they start at index 3: a, b end up after
        // c, d, e.
        list.move(0, 3, 2);
        assertEquals("[c, d, e, a, b]", list.toString());
        // From c, d, e, a, b: append f, put z first, replace C at 1, drop index 2 (d), drop e,
        // ignore the missing q, drop indices 0 and 2 (z, a), reverse to f, b, C.
        list.inject("f").injectAt(0, "z").replaceAt(1, "C").extractAt(2).extract("e").absent("q")
                .extractAllAt(IIntList.of(0, 2)).reverse();
        assertEquals("[f, b, C]", list.toString());
        // order sends the element at old index i to new index ints[i]; then natural sort puts the
        // uppercase C before b and f.
        list.order(IIntList.of(2, 0, 1)).sort(Comparator.naturalOrder());
        assertEquals("[C, b, f]", list.extractIf(s -> s.equals("q")).toString());
        // Two elements starting at index 2 would run past the end of the three-element list.
        assertThrows(IndexOutOfBoundsException.class, () -> list.move(0, 2, 2));
        // An order that sends two elements to the same index is rejected.
        assertThrows(DuplicateElementException.class, () -> list.order(IIntList.of(0, 0, 1)));
        // For longs, 3, 1 plus 2 sorts to 1, 2, 3, and replaceAt(1, 7, 8) overwrites two elements
        // from index 1.
        assertEquals("[9, 2, 3, 4] [1, 7, 8] [0.5, 2.0, 3.5] [3, 1, 9] [false, false, true] [4]",
                WIntList.of(1, 2, 3).inject(4).replaceAt(0, 9) + " " + WLongList.of(3L, 1L).inject(2L).sort().replaceAt(1, 7L, 8L)
                + " " + WDoubleList.of(3.5, 1.0).inject(2.0).sort().replaceAt(0, 0.5) + " "
                + WByteList.of((byte) 3, (byte) 1).inject((byte) 2).replaceAt(2, (byte) 9) + " "
                + WBooleanList.of(true).inject(false, true).replaceAt(0, false) + " " + WIntList.of(1, 2).clear().inject(4));
        // Two replacement values from index 0 do not fit in a one-element list.
        assertThrows(IndexOutOfBoundsException.class, () -> WIntList.of(1).replaceAt(0, 3, 4));
        WIntList ints = WIntList.of(2, 1);
        IntIterator it = ints.iterator();
        ints.sort();
        // Sorting after the iterator was made counts as a change, so next throws.
        assertThrows(ConcurrentModificationException.class, it::next);
    }

    @Test
    void changeEventsCarryIndicesAndElements()
    {
        WList<String> list = WList.of("a", "b", "c", "d");
        List<String> seen = new ArrayList<>();
        list.onListChanged(e -> seen.add(e.toString()));
        // a, b, c, d becomes a, x, y, b, c, d; then A at 0; y leaves from index 2; A and b leave
        // from 0 and 2; d moves to the front of x, c, d; sorting gives c, d, x; reversing gives x,
        // d, c.
        list.injectAt(1, "x", "y").replaceAt(0, "A").extract("y").extractAllAt(IIntList.of(0, 2)).move(2, 0, 1)
                .sort(Comparator.naturalOrder()).reverse();
        // The sort is reported as ORDER: old indices 0, 1, 2 (d, x, c) go to 1, 2, 0.
        assertEquals("""
                type=INJECT, ints=[1], oldElements=[], newElements=[x, y]
                type=REPLACE, ints=[0], oldElements=[a], newElements=[A]
                type=EXTRACT, ints=[2], oldElements=[y], newElements=[]
                type=EXTRACT, ints=[0, 2], oldElements=[A, b], newElements=[]
                type=MOVE, ints=[2, 0, 1], oldElements=[], newElements=[]
                type=ORDER, ints=[1, 2, 0], oldElements=[], newElements=[]
                type=REVERSE, ints=[], oldElements=[], newElements=[]""", String.join("\n", seen));
        assertEquals("[x, d, c]", list.toString());
    }

    @Test
    void listenersAndSolos()
    {
        WList<String> list = WList.of("a");
        List<Object> seen = new ArrayList<>();
        Consumer<ListChangeEvent<String>> changed = e -> seen.add(e.type() + "" + e.newElements());
        Consumer<ListChangeEvent<String>> willChange = e -> seen.add("will " + e.type());
        InvalidationListener invalid = () -> seen.add("invalid");
        RInt size = list.sizeAsSolo();
        RBoolean containsB = list.containsAsSolo("b");
        RBoolean empty = list.isEmptyAsSolo();
        // The will-change listener runs before the change listener, and the invalidation listener
        // runs after both.
        list.onListWillChange(willChange).onListChanged(changed).onInvalid(invalid).inject("b");
        // The listeners are removed before the second inject, so it adds nothing to seen.
        list.offListWillChange(willChange).offListChanged(changed).offInvalid(invalid).inject("c");
        assertEquals("[will INJECT, INJECT[b], invalid]", seen.toString());
        // The solos were taken before both injects and still give live values: size 3.
        assertEquals(3, size.get());
        assertTrue(containsB.isTrue() && !empty.isTrue());
        list.clear();
        // Clearing flips both the empty and the contains solos.
        assertTrue(empty.isTrue() && !containsB.isTrue());
    }

    @Test
    void replicatedEventsRestoreACopy()
    {
        WList<String> list = WList.of("a", "b", "c", "d");
        WList<String> copy = WList.of("a", "b", "c", "d");
        // Each event is replicated, copied through Scotty, restored against copy and applied, so
        // copy repeats every change of list.
        list.onListChanged(e -> copy.apply(Scotty.replicate(e.replicate()).restore(copy)));
        // a, b, c, d, e moves a, b to index 2, giving c, d, a, b, e. Reversing the order gives e,
        // b, a, d, c. Then Q at 1, indices 0 and 2 dropped, reversed and sorted, giving Q, c, d.
        list.inject("e").move(0, 2, 2).order(IIntList.of(4, 3, 2, 1, 0)).replaceAt(1, "Q").extractAllAt(IIntList.of(0, 2))
                .reverse().sort(Comparator.naturalOrder());
        assertEquals("[Q, c, d]", copy.toString());
        list.reset(ObjectIterable.of("x"));
        assertEquals("[x]", copy.toString());
        list.clear();
        assertEquals("[]", copy.toString());
        // The copy's revision counter ends equal to the source's after the same changes.
        assertEquals(list.revision(), copy.revision());
    }

    @Test
    void mappedListsAndApply()
    {
        WList<Integer> source = WList.of(1, 2);
        // The view maps each source integer to "#" plus its value; the second mapper parses a
        // string back to an integer.
        RList<String> view = RList.ofMapping(source, i -> "#" + i, s -> Integer.parseInt(s.substring(1)), u -> null);
        WList<String> copy = WList.ofAll(view);
        view.onListChanged(copy::apply);
        // The writable mapping parses each written string and stores the integer in source.
        WList<String> written = WList.ofMapping(source, i -> "#" + i, s -> Integer.parseInt(s.substring(1)), u -> null,
                u -> null);
        // source becomes 1, 2, 3, then 2, 3, then 3, 2; the view and its copy follow as #3, #2.
        written.inject("#3").extractAt(0).reverse();
        assertEquals("[3, 2] [#3, #2] [#3, #2] 1", source + " " + view + " " + copy + " " + view.indexOf("#2"));
        WList<String> strings = WList.of("3", "2");
        // Each integer event is applied to strings with String.valueOf mapping the new elements:
        // 3, 2 becomes 3, 2, 4 and then 7, 2, 4.
        source.onListChanged(e -> strings.apply(e, String::valueOf, null));
        source.inject(4).replaceAt(0, 7);
        assertEquals("[7, 2, 4]", strings.toString());
    }

    @Test
    void selectionFollowsItsList()
    {
        WList<String> list = WList.of("a", "b", "c", "d", "e", "f");
        // Lead index 2 with indices 1, 2 and 4 selected; the one-element array lets the listener
        // replace the selection, which apply returns anew.
        ListSelection[] selection = {ListSelection.of(2, IndexRanges.of(1, 2, 4))};
        list.onListChanged(e -> selection[0] = selection[0].apply(e));
        // Two elements inserted at 2 shift indices 2 and 4 to 4 and 6, and the lead follows to 4;
        // index 1 stays.
        list.injectAt(2, "x", "y");
        assertEquals("4 [1..1, 4..4, 6..6] c[b, c, e]", selection[0] + " " + selection[0].leadingElement(list)
                + selection[0].elements(list));
        // Removing c, the leading element at 4, drops it from the selection; the lead becomes 5,
        // where e now sits.
        list.extractAt(4);
        assertEquals("5 [1..1, 5..5] e", selection[0] + " " + selection[0].leadingElement(list));
        // After reversal b is at 5 and e at 1; moving f, e to index 3 leaves e at 4 and b at 5.
        list.order(IIntList.of(6, 5, 4, 3, 2, 1, 0)).move(0, 3, 2);
        assertEquals("[d, y, x, f, e, b, a] [e, b]", list + " " + selection[0].elements(list));
        // Reversing puts b at 1 and e at 2, and the order shifts each by one, so they sit at 2 and
        // 3 with e leading.
        list.reverse().order(IIntList.of(1, 2, 3, 4, 5, 6, 0));
        assertEquals("[d, a, b, e, f, x, y] 3 [2..3]", list + " " + selection[0]);
        list.extractAllAt(IIntList.of(2, 3));
        // Removing both selected elements leaves the selection empty.
        assertTrue(selection[0].isEmpty());
        assertEquals(ListSelection.of(1, IndexRanges.of(1, 2, 5)), Scotty.replicate(ListSelection.of(1, IndexRanges.of(1, 2, 5))));
    }

    @Test
    void indexRangesAreMergedAndChecked()
    {
        // Consecutive indices merge into one range: 0, 1, 2 becomes 0..2.
        IndexRanges ranges = IndexRangesBuilder.of().inject(0, 1, 2).inject(4).inject(6, 7).build();
        assertEquals("[0..2, 4..4, 6..7] [0, 1, 2, 4, 6, 7] true false 7", ranges + " " + IIntList.of(ranges) + " "
                + ranges.contains(4) + " " + ranges.contains(5) + " " + ranges.last());
        // The second argument of IndexRange.of is a count: start 2 with 3 indices covers 2..4. An
        // empty builder gives the shared EMPTY instance.
        assertEquals("2..4 [2, 3, 4] [0..1, 3..3] true", IndexRange.of(2, 3) + " " + IIntList.of(IndexRange.of(2, 3)) + " "
                + IndexRanges.of(IIntList.of(0, 1, 3)) + " " + (IndexRangesBuilder.of().build() == IndexRanges.EMPTY));
        // Indices must be strictly increasing, so a repeated 3 is rejected.
        assertThrows(IllegalArgumentException.class, () -> IndexRangesBuilder.of().inject(3).inject(3));
        assertThrows(IllegalArgumentException.class, () -> IndexRanges.of(IIntList.of(3, 1)));
        // 0..1 and 2..2 touch, and ranges that could merge are rejected instead of being joined.
        assertThrows(IllegalArgumentException.class, () -> IndexRanges.of(IList.of(IndexRange.of(0, 2), IndexRange.of(2))));
        assertThrows(IllegalArgumentException.class, () -> IndexRange.of(1, 0));
        // The lead index must lie inside the selected ranges.
        assertThrows(IllegalArgumentException.class, () -> ListSelection.of(3, IndexRanges.of(1, 2)));
        assertThrows(IllegalStateException.class, ListSelection.EMPTY::leadingIndex);
    }

    @Test
    void beamingLists()
    {
        assertEquals("[a, b] [1, 2] [true]", Scotty.replicate(WList.of("a", "b")).toString() + " "
                + Scotty.replicate(IIntList.of(1, 2)) + " " + Scotty.replicate(WBooleanList.of(true)));
    }
}
