/*
 * Checks that immutable sets equal writable sets and java.util sets holding the same elements,
 * with matching hash codes, and that they are never equal to a list. It also drives the set
 * builder through duplicate refusal, present and absent queries, extractIf, reset and its
 * single-use rule, and the set collector.
 */
package com.calnolio.base.collection.set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ImmutableSetTest
{
    private static void assertEqualBothWays(Object a, Object b)
    {
        assertEquals(a, b);
        assertEquals(b, a);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    void everyFormEqualsWritableAndJavaSetsOfTheSameElements()
    {
        assertEqualBothWays(ISet.of(), WSet.of());
        assertEqualBothWays(ISet.of("a"), WSet.of("a"));
        assertEqualBothWays(ISet.of("a", "b"), WSet.of("b", "a"));
        // ofAll folds the repeated b into one element, while builder inject would refuse it.
        assertEqualBothWays(ISet.ofAll(IList.of("b", "a", "b")), ISetBuilder.<String>of().inject("a", "b").build());
        // Equality and hash codes match java.util.Set in both checks, so ISet can be compared with
        // the standard sets.
        assertEquals(ISet.of("a", "b"), Set.of("b", "a"));
        assertEquals(Set.of("a", "b").hashCode(), ISet.of("a", "b").hashCode());
        assertNotEquals(ISet.of("a", "b"), ISet.of("a", "c"));
        assertNotEquals(ISet.of("a"), ISet.of());
        assertFalse(ISet.of("a").equals(IList.of("a")));
        // containsAll with an empty list holds even for an empty set.
        assertEquals("true false false true", ISet.of("a", "b").contains("b") + " " + ISet.of("a").contains("b") + " "
                + ISet.of().contains("a") + " " + ISet.of().containsAll(IList.of()));
    }

    @Test
    void builderRefusesDuplicatesAndUseAfterBuild()
    {
        ISetBuilder<String> builder = ISetBuilder.<String>of().inject("a", "bb", "c");
        assertThrows(DuplicateElementException.class, () -> builder.inject("a"));
        // A duplicate inside one injectAll call is refused too, not only one already in the
        // builder.
        assertThrows(DuplicateElementException.class, () -> builder.injectAll(IList.of("x", "x")));
        assertThrows(NoSuchElementException.class, () -> builder.extract("q"));
        // Trace: a is already present so false; d is added so true; removing d gives true;
        // removing it again gives false.
        assertEquals("false true true false", builder.presentReturningWasAbsent("a") + " " + builder.presentReturningWasAbsent("d")
                + " " + builder.absentReturningWasPresent("d") + " " + builder.absentReturningWasPresent("d"));
        // extractIf drops a and c, whose length is 1, leaving only bb.
        ISet<String> built = builder.extractIf(s -> s.length() == 1).build();
        assertEquals(ISet.of("bb"), built);
        assertThrows(IllegalStateException.class, () -> builder.inject("z"));
        assertThrows(IllegalStateException.class, builder::build);
        // reset replaces y with z; unlike the map collectors, this collector merges the repeated a
        // without throwing.
        assertEquals("[] [z] [a]", ISetBuilder.<String>of().build() + " " + ISetBuilder.<String>of().inject("y")
                .reset(ObjectIterable.of("z")).build() + " " + Stream.of("a", "a").collect(ISet.collector()));
    }
}
