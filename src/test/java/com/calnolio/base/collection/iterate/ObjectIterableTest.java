/*
 * Checks the lazy views of ObjectIterable and the terminal operations that end a chain. Each view
 * is rebuilt over the same four words, so one test's chains never change another's input. Size
 * tests show which views know their count without iterating, and collector tests show how each
 * library collection treats order, duplicates and parallel streams.
 */
package com.calnolio.base.collection.iterate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.base.collection.listset.WListSet;
import com.calnolio.base.collection.map.IMap;
import com.calnolio.base.collection.map.WMap;
import com.calnolio.base.collection.set.WSet;

import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class ObjectIterableTest
{
    @Test
    void lazyChainsEndInTerminals()
    {
        ObjectIterable<String> words = ObjectIterable.of("b", "a", "c", "a");
        // The uppercased elements keep their order; headedBy puts "h" first and followedBy puts
        // "t" last.
        assertEquals("[h, B, A, C, A, t]", words.map(String::toUpperCase).headedBy("h").followedBy("t").toString());
        // The index counts only elements that pass the filter, so "b" gets 0 and "c" gets 1, not
        // 2.
        assertEquals("[0b, 1c]", words.filter(w -> !w.equals("a")).mapWithIndex((i, w) -> i + w).toString());
        // An empty inner iterable drops each "a"; every other word appears twice.
        assertEquals("b-b-c-c", words.flatMap(w -> w.equals("a") ? ObjectIterable.of() : ObjectIterable.of(w, w)).toString("-"));
        // With prefix, separator and suffix, an empty view still prints both brackets, as "<>".
        assertEquals("<b|a|c|a> <>", words.toString("<", "|", ">") + " " + words.filter(w -> false).toString("<", "|", ">"));
        // Reversed gives a, c, a, b; distinct keeps the first of each, giving a, c, b.
        assertEquals("[a, c, b]", words.reversed().distinct().toString());
        // Sorted gives a, a, b, c; skip(1) leaves a, b, c; limit(2) leaves a, b; distinct changes
        // nothing here.
        assertEquals("[a, b]", words.sorted(Comparator.naturalOrder()).skip(1).limit(2).distinct().toString());
        // A null result from the mapper drops that element instead of putting null in the output.
        assertEquals("[b!, c!]", words.mapOrSkip(w -> w.equals("a") ? null : w + "!").toString());
        assertEquals("[b, a, c, a, y, z]", words.followedBy(ObjectIterable.of(List.of("y", "z"))).toString());
        assertEquals("b", words.first());
        assertTrue(words.anyMatch("c"::equals));
        assertEquals(WList.of("b", "a", "c", "a"), words.collect(WList.collector()));
        assertArrayEquals(new String[] { "b", "a", "c", "a" }, words.toArray(String.class));
        // Each word has length 1, so the four lengths sum to 4.
        assertEquals(4, words.mapToInt(String::length).sum());
        StringBuilder indexed = new StringBuilder();
        words.forEachWithIndex((i, w) -> indexed.append(i).append(w));
        assertEquals("0b1a2c3a", indexed.toString());
    }

    @Test
    void sizesAndEndsOfTheViews()
    {
        ObjectIterable<String> words = ObjectIterable.of("x", "y");
        // Views whose count follows from their source report it: map and reversed keep 2, headedBy
        // and followedBy add 1. Any filter in the chain gives -1, even with headedBy after it,
        // because its count is only known by iterating.
        assertEquals("2 2 3 3 2 2 -1 -1", words.size() + " " + words.map(w -> w).size() + " " + words.headedBy("h").size() + " "
                + words.followedBy("t").size() + " " + words.reversed().size() + " " + words.sorted(Comparator.naturalOrder()).size() + " "
                + words.filter(w -> true).size() + " " + words.headedBy("h").filter(w -> true).headedBy("h").size());
        // Following the view by itself adds its two elements again, giving 4.
        assertEquals("0 1 4", ObjectIterable.of().size() + " " + ObjectIterable.of("x").size() + " " + words.followedBy(words).size());
        assertTrue(ObjectIterable.of().isEmpty() && words.filter(w -> false).isEmpty() && words.isPresent());
        // The conjunction is false, so at least one of the two views is not sized.
        assertFalse(words.isSized() && words.filter(w -> true).isSized());
        // Skipping past the end gives an empty view instead of throwing.
        assertEquals("[] [] [x, y]", words.limit(0) + " " + words.skip(5) + " " + words.skip(0));
        assertThrows(NoSuchElementException.class, () -> ObjectIterable.of().first());
        // limit(3) cuts off the trailing "t", so the iterator yields h, x, y and then ends.
        ObjectIterator<String> it = words.headedBy("h").followedBy("t").limit(3).iterator();
        assertEquals("hxy", it.next() + it.next() + it.next());
        assertFalse(it.hasNext());
        assertThrows(NoSuchElementException.class, it::next);
    }

    @Test
    void collectorsFillTheLibrarysCollections()
    {
        ObjectIterable<String> words = ObjectIterable.of("b", "a", "c", "a");
        // IList keeps order and duplicates. WSet prints the three distinct words as [a, b, c], and
        // WListSet keeps first-seen order without duplicates. The WMap collector gets distinct
        // keys, mapped to their lengths.
        assertEquals("[b, a, c, a] [a, b, c] [b, a, c] [a->1, b->1, c->1]", words.collect(IList.collector()) + " "
                + words.collect(WSet.collector()) + " " + words.collect(WListSet.collector()) + " "
                + words.distinct().collect(WMap.collector(w -> w, String::length)));
        // Without distinct the key "a" comes twice, and the IMap collector rejects the repeated
        // key with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> words.collect(IMap.collector(w -> w, String::length)));
        // parallel streams join partial containers with the combiner
        assertEquals(1000, IntStream.range(0, 1000).boxed().parallel().collect(IList.collector()).size());
        // The 1000 boxed values are all distinct, so no set element or map key is lost when parts
        // are combined.
        assertEquals(1000, IntStream.range(0, 1000).boxed().parallel().collect(WSet.collector()).size());
        assertEquals(1000, IntStream.range(0, 1000).boxed().parallel().collect(IMap.collector(i -> i, i -> -i)).size());
    }
}
