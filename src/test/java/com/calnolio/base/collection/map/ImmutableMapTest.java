/*
 * Checks the immutable map types against each other. Linked maps keep insertion order through
 * factories, builders, collectors and Scotty.replicate. Maps holding the same entries are equal
 * both ways and share a hash code, whether immutable, linked or writable. Duplicate keys are
 * refused by factories, builders and collectors, and a builder cannot be used after build.
 */
package com.calnolio.base.collection.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.map.RMap.Entry;
import com.calnolio.base.scotty.Scotty;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ImmutableMapTest
{
    /**
     * Checks equals in both directions and equal hash codes, because an equals that holds only one
     * way, or equal maps with different hashes, would break hash-based lookups.
     */
    private static void assertEqualBothWays(Object a, Object b)
    {
        assertEquals(a, b);
        assertEquals(b, a);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    void linkedMapsKeepInsertionOrder()
    {
        ILinkedMap<String, Integer> map = ILinkedMap.ofAll(ObjectIterable.of(Entry.of("z", 1), Entry.of("a", 2), Entry.of("m", 3)));
        assertEquals("[z->1, a->2, m->3] [z, a, m] [1, 2, 3] [z->1, a->2, m->3]", map + " " + map.keys() + " " + map.values() + " "
                + Scotty.replicate(map));
        // Trace: inject z->1 and a->2, then replace z with 5, which keeps z in its first slot;
        // force then adds the new key c. The collector keeps stream order, and a replicated empty
        // map prints as [].
        assertEquals("[z->5, a->2, c->3] [q->1, b->2] []", ILinkedMapBuilder.<String, Integer>of().inject("z", 1).inject("a", 2)
                .replace("z", 5).force("c", 3).build() + " " + Stream.of(Entry.of("q", 1), Entry.of("b", 2)).collect(ILinkedMap.collector())
                + " " + Scotty.replicate(ILinkedMap.of()));
    }

    @Test
    void mapsOfTheSameEntriesAreEqualWhateverTheirKind()
    {
        IMap<String, Integer> map = IMap.of("a", 1, "b", 2);
        // Built in the order b then a, yet equal to the a-then-b map, so order plays no part in
        // equality.
        ILinkedMap<String, Integer> linked = ILinkedMapBuilder.<String, Integer>of().inject("b", 2).inject("a", 1).build();
        assertEqualBothWays(map, linked);
        assertEqualBothWays(map, WMap.of("b", 2, "a", 1));
        assertEqualBothWays(linked, WLinkedMap.of("a", 1, "b", 2));
        assertEqualBothWays(IMap.of(), ILinkedMap.of());
        assertEqualBothWays(IMap.of(), WMap.of());
        assertEqualBothWays(map, Scotty.replicate(map));
        assertNotEquals(IMap.of("a", 1), IMap.of("a", 2));
        assertNotEquals(IMap.of("a", 1), IMap.of("b", 1));
        // contains("b", 1) is false because b maps to 2, so it checks the entry and not only the
        // key; getOrNull and getOrDefault handle the missing q without throwing.
        assertEquals("1 null 5 true [b, a] true false", map.get("a") + " " + map.getOrNull("q") + " " + map.getOrDefault("q", 5) + " "
                + map.containsKey("b") + " " + linked.keys() + " " + map.containsAll(IMap.of("b", 2)) + " " + map.contains("b", 1));
        // Unlike getOrNull, get throws on an absent key, and null keys are rejected outright.
        assertThrows(NoSuchElementException.class, () -> map.get("q"));
        assertThrows(NullPointerException.class, () -> map.containsKey(null));
    }

    @Test
    void duplicateKeysAreRefused()
    {
        assertThrows(DuplicateElementException.class, () -> IMap.of("a", 1, "b", 2, "a", 3));
        assertThrows(DuplicateElementException.class, () -> ILinkedMap.ofAll(ObjectIterable.of(Entry.of("z", 1), Entry.of("z", 2))));
        assertThrows(DuplicateElementException.class, () -> ILinkedMapBuilder.<String, Integer>of().inject("z", 1).inject("z", 2));
        // This collector reports a duplicate key with IllegalStateException, not
        // DuplicateElementException.
        assertThrows(IllegalStateException.class, () -> Stream.of("x", "x").collect(ILinkedMap.collector(s -> s, String::length)));
        // The assertions below share this builder; each failing call leaves it still holding only
        // a->1.
        IMapBuilder<String, Integer> builder = IMapBuilder.<String, Integer>of().inject("a", 1);
        assertThrows(DuplicateElementException.class, () -> builder.inject("a", 2));
        assertThrows(NoSuchElementException.class, () -> builder.replace("q", 1));
        assertThrows(NoSuchElementException.class, () -> builder.extract("q"));
        // Trace: presentReturningValue("a", ...) returns the existing 1 and a stays 1; for b it
        // inserts and returns 7; absentReturningValue("q") returns null for a missing key; c is
        // forced to 8 and extracted again, returning 8; so the build yields [a->1, b->7].
        assertEquals("1 7 null 8 [a->1, b->7]", builder.presentReturningValue("a", () -> 9) + " " + builder.presentReturningValue("b", () -> 7)
                + " " + builder.absentReturningValue("q") + " " + builder.force("c", 8).extractReturningValue("c") + " " + builder.build());
        // A second build throws, since a builder is single use.
        assertThrows(IllegalStateException.class, builder::build);
    }
}
