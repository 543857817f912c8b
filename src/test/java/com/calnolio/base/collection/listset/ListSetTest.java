/*
 * Checks list sets, which keep list order and refuse duplicates. Writable list sets fire list
 * events for every change and set events only when membership changes. Both kinds of events can be
 * replayed: list events onto a copy, set events from a plain set onto a list set.
 */
package com.calnolio.base.collection.listset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.set.WSet;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListSetTest
{
    @Test
    void immutableListSets()
    {
        IListSet<String> set = IListSet.of("c", "a", "b");
        // The builder gives a, b; c goes in at 0; removing a leaves c, b.
        assertEquals("[c, a, b] 2 [c, a, b] [c, b]", set + " " + set.indexOf("b") + " " + Scotty.replicate(set) + " "
                + IListSetBuilder.<String>of().inject("a", "b").injectAt(0, "c").extract("a").build());
        // ofAll drops the repeated "x" instead of rejecting it.
        assertEquals(IListSet.of("x"), IListSet.ofAll(IList.of("x", "x")));
    }

    @Test
    void writableListSetRejectsDuplicatesAndFiresBothEvents()
    {
        WListSet<String> set = WListSet.of("a", "b", "c");
        List<Object> seen = new ArrayList<>();
        set.onListChanged(e -> seen.add("L" + e.type())).onSetChanged(e -> seen.add("S" + e.type()));
        // Inject, extract and replace change membership, so each fires a list and a set event.
        // Reverse and order only move elements and fire list events alone. The order sends d, c, B
        // to 0, 2, 1, giving d, B, c.
        set.inject("d").extract("a").replace("b", "B").reverse().order(IIntList.of(0, 2, 1));
        assertEquals("[d, B, c] 2 [LINJECT, SINJECT, LEXTRACT, SEXTRACT, LREPLACE, SREPLACE, LREVERSE, LORDER]",
                set + " " + set.indexOf("c") + " " + seen);
        assertThrows(DuplicateElementException.class, () -> set.injectAt(0, "c"));
        assertThrows(DuplicateElementException.class, () -> set.replaceAt(0, "c"));
        assertThrows(DuplicateElementException.class, () -> set.injectAll(IList.of("e", "e")));
        // The rejected calls left the set unchanged, including the batch whose e had no earlier
        // copy.
        assertEquals("[d, B, c]", set.toString());
        // presentAll skips the existing c and the repeated e instead of throwing.
        assertEquals("[d, B, c, e]", set.presentAll(IList.of("c", "e", "e")).toString());
    }

    @Test
    void appliesListAndSetEvents()
    {
        WListSet<String> set = WListSet.of("a", "b");
        WListSet<String> copy = WListSet.of("a", "b");
        // Each list event is replicated, restored against copy and applied, so copy ends as B, c,
        // a.
        set.onListChanged(e -> copy.apply(Scotty.replicate(e.replicate()).restore(copy)));
        set.inject("c").move(0, 2, 1).replace("b", "B");
        assertEquals("[B, c, a]", copy.toString());
        WSet<String> source = WSet.of("a", "b", "c", "d");
        WListSet<String> mirror = WListSet.of("d", "c", "b", "a");
        // Set events carry no positions. Removing a, b and c leaves d, x goes at the end, and the
        // replaced d keeps its place as D.
        source.onSetChanged(mirror::apply);
        source.extractAll(IList.of("a", "b", "c")).inject("x").replace("d", "D");
        assertEquals("[D, x]", mirror.toString());
        source.reset(ObjectIterable.of("r"));
        assertEquals("[r]", mirror.toString());
    }
}
