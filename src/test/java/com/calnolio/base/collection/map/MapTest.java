/*
 * Covers how immutable maps and builders print, the writable map's edits with the change events
 * and derived solos they fire, and replaying replicated change events onto a copy or onto a map
 * with converted values.
 */
package com.calnolio.base.collection.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.RMap.Entry;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class MapTest
{
    @Test
    void immutableMapsAndBuildersPrintTheirEntries()
    {
        assertEquals("[a->1, b->2] a->1", IMap.of("a", 1, "b", 2) + " " + Entry.of("a", 1));
        assertEquals("[z->1, b->2, a->3]", ILinkedMapBuilder.<String, Integer>of().inject("z", 1).inject("b", 2).inject("a", 3)
                .build().toString());
        // The key and value functions turn "x" into x->1 and "yy" into yy->2 by length.
        assertEquals("[x->1, yy->2]", Stream.of("x", "yy").collect(ILinkedMap.collector(s -> s, String::length)).toString());
        // Trace: a->1, b->2, then a is replaced by 9; absent("b") below drops b, so the build is
        // {a->9}.
        IMapBuilder<String, Integer> builder = IMapBuilder.<String, Integer>of().inject("a", 1).force("b", 2).replace("a", 9);
        IMap<String, Integer> built = builder.absent("b").build();
        // Once built, the builder refuses further edits.
        assertThrows(IllegalStateException.class, () -> builder.absent("a"));
        assertEquals(IMap.of("a", 9), built);
        assertThrows(DuplicateElementException.class, () -> IMap.of("a", 1, "a", 2));
    }

    @Test
    void writableMapOperationsAndEvents()
    {
        WMap<String, Integer> map = WMap.of("a", 1);
        List<Object> seen = new ArrayList<>();
        map.onMapChanged(e -> seen.add(e.type() + "" + e.oldEntries() + e.newEntries()));
        List<Object> solos = new ArrayList<>();
        map.sizeAsSolo().onChanged(e -> solos.add(e.newValue()));
        map.isEmptyAsSolo().onChanged(e -> solos.add("empty " + e.newValue()));
        map.containsKeyAsSolo("b").onChanged(e -> solos.add("b " + e.newValue()));
        // Trace: inject b gives INJECT; replace a gives REPLACE; force c gives INJECT because c
        // was absent; present("a", ...) fires nothing because a already exists; extract b and
        // absentIf on c each give EXTRACT, five events in all.
        map.inject("b", 2).replace("a", 3).force("c", 4).present("a", () -> 99).extract("b").absentIf(k -> k.equals("c"));
        assertEquals("[INJECT[][b->2], REPLACE[a->1][a->3], INJECT[][c->4], EXTRACT[b->2][], EXTRACT[c->4][]]",
                seen.toString());
        map.clear();
        // The size solo fires only when the count moves: 2, 3, 2, 1, 0, so replace and present add
        // no entries. "b true" follows the first 2 because the size listener was registered first,
        // and "empty true" comes only with clear.
        assertEquals("[2, b true, 3, 2, b false, 1, 0, empty true]", solos.toString());
        // replace keeps z in its first position in a linked map.
        assertEquals("[z->1, a->2, b->3]", WLinkedMap.of("z", 0, "a", 2).inject("b", 3).replace("z", 1).toString());
    }

    @Test
    void replicatedEventsRestoreACopy()
    {
        WLinkedMap<String, Integer> map = WLinkedMap.of("a", 1);
        WLinkedMap<String, Integer> copy = WLinkedMap.of("a", 1);
        WMap<String, String> strings = WMap.of("a", "1");
        // Each event is replicated, restored against the copy and applied to it, so the copy
        // tracks every edit.
        map.onMapChanged(e -> copy.apply(Scotty.replicate(e.replicate()).restore(copy)));
        // The key and value mappers turn the Integer values into strings while the events replay.
        map.onMapChanged(e -> strings.apply(e, k -> k, String::valueOf));
        map.inject("b", 2).replace("a", 3).injectAll(ObjectIterable.of(Entry.of("x", 1), Entry.of("y", 2)))
                .extractAll(IList.of("b"));
        assertEquals("[a->3, x->1, y->2] [a->3, x->1, y->2]", copy + " " + Scotty.replicate(copy));
        assertEquals(WMap.of("a", "3", "x", "1", "y", "2"), strings);
        // reset swaps the whole content and clear empties it; the copy follows both.
        map.reset(ObjectIterable.of(Entry.of("r", 1)));
        assertEquals("[r->1]", copy.toString());
        map.clear();
        assertEquals("[]", copy.toString());
    }
}
