/*
 * Exercises immutable sets and their builder, a writable set's edits with the change events and
 * derived solos they fire, and replaying replicated set events onto a copy or onto a set of
 * converted elements.
 */
package com.calnolio.base.collection.set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class SetTest
{
    @Test
    void immutableSetsAndBuilder()
    {
        // ISet.of tolerates the repeated a and keeps one copy, unlike IMap.of with a repeated key.
        assertEquals("[a, b] [a] [] true", ISet.of("a", "b", "a") + " " + ISet.of("a") + " " + ISet.of() + " "
                + ISet.of("b", "a").equals(WSet.of("a", "b")));
        // Trace: {a, b}, then a is replaced by A, x is added and b removed, giving {A, x}.
        assertEquals(ISet.of("A", "x"), ISetBuilder.<String>of().inject("a", "b").replace("a", "A").present("x").absent("b")
                .build());
        assertEquals(ISet.of("a", "b"), Scotty.replicate(ISet.of("a", "b")));
    }

    @Test
    void writableSetOperationsAndEvents()
    {
        WSet<String> set = WSet.of("a", "b");
        List<Object> seen = new ArrayList<>();
        set.onSetChanged(e -> seen.add(e.type() + "" + e.oldElements() + e.newElements()));
        List<Object> solos = new ArrayList<>();
        set.sizeAsSolo().onChanged(e -> solos.add(e.newValue()));
        set.isEmptyAsSolo().onChanged(e -> solos.add("empty " + e.newValue()));
        set.containsAsSolo("b").onChanged(e -> solos.add("b " + e.newValue()));
        // Trace: presentAll adds only d because c is already there, and absentAll removes only d
        // because q is missing, so neither fires for the element that needed no change.
        set.inject("c").extract("a").replace("b", "B").presentAll(IList.of("c", "d")).absentAll(IList.of("d", "q"));
        assertEquals("[INJECT[][c], EXTRACT[a][], REPLACE[b][B], INJECT[][d], EXTRACT[d][]]", seen.toString());
        assertThrows(DuplicateElementException.class, () -> set.inject("c"));
        assertThrows(NoSuchElementException.class, () -> set.extract("a"));
        set.clear();
        // Size fires 3, 2, then 3, 2, 0, with no event for replace; "b false" comes when b is
        // replaced by B, and "empty true" only with clear.
        assertEquals("[3, 2, b false, 3, 2, 0, empty true]", solos.toString());
        WSet<String> quiet = WSet.of("a");
        quiet.onInvalid(() -> solos.add("invalid"));
        // a is already present, so nothing changes, the invalidation listener is not called and
        // solos stays at seven entries.
        quiet.presentAll(IList.of("a"));
        assertEquals(7, solos.size());
    }

    @Test
    void replicatedEventsRestoreACopy()
    {
        WSet<String> set = WSet.of("a", "b");
        WSet<String> copy = WSet.of("a", "b");
        WSet<Integer> lengths = WSet.of(1);
        set.onSetChanged(e -> copy.apply(Scotty.replicate(e.replicate()).restore(copy)));
        set.inject("c").extract("a").replace("b", "B").injectAll(IList.of("x", "yy"));
        assertEquals(set, copy);
        // Registered after the first batch, this listener sees only later events; reset replaces
        // the old {1} with the lengths 2 and 3.
        set.onSetChanged(e -> lengths.apply(e, String::length));
        set.reset(ObjectIterable.of("ab", "abc"));
        assertEquals("[ab, abc] [2, 3]", copy + " " + lengths);
        set.clear();
        assertEquals("[] []", copy + " " + Scotty.replicate(WSet.of()));
    }
}
