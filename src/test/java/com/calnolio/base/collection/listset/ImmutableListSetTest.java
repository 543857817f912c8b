/*
 * Checks that immutable list sets equal writable list sets and plain lists with the same elements
 * in the same order, both ways and with matching hash codes. The builder rejects every way of
 * adding a duplicate, removes and rearranges elements, and refuses use after build.
 */
package com.calnolio.base.collection.listset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.list.IIntList;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ImmutableListSetTest
{
    private static void assertEqualBothWays(Object a, Object b)
    {
        assertEquals(a, b);
        assertEquals(b, a);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    void listSetsEqualListsOfTheSameOrder()
    {
        assertEqualBothWays(IListSet.of(), WListSet.of());
        assertEqualBothWays(IListSet.of("a"), WListSet.of("a"));
        assertEqualBothWays(IListSet.of("a", "b"), WListSet.of("a", "b"));
        // A list set equals a plain list of the same order, so order counts and the set nature
        // does not.
        assertEqualBothWays(IListSet.of("a", "b"), IList.of("a", "b"));
        // The collector drops the second "a", so it matches the builder's a, b.
        assertEqualBothWays(IListSetBuilder.<String>of().inject("a", "b").build(), Stream.of("a", "b", "a").collect(IListSet.collector()));
        assertNotEquals(IListSet.of("a", "b"), IListSet.of("b", "a"));
        assertEquals("true true false 1 -1 -1", IListSet.of().containsAll(IList.of()) + " " + IListSet.of("a").containsAll(IList.of())
                + " " + IListSet.of().containsAll(IList.of("a")) + " " + IListSet.of("a", "b").indexOf("b") + " " + IListSet.of("a").indexOf("b")
                + " " + IListSet.of().indexOf("b"));
        assertThrows(IndexOutOfBoundsException.class, () -> IListSet.of("a").get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> IListSet.of().get(0));
    }

    @Test
    void builderRefusesDuplicatesAndUseAfterBuild()
    {
        IListSetBuilder<String> builder = IListSetBuilder.<String>of().inject("a", "b", "c", "d");
        // inject, injectAt, replaceAt and injectAllAt all reject an element already present, and
        // also a duplicate inside the batch itself.
        assertThrows(DuplicateElementException.class, () -> builder.inject("a"));
        assertThrows(DuplicateElementException.class, () -> builder.injectAt(0, "b"));
        assertThrows(DuplicateElementException.class, () -> builder.replaceAt(0, "b"));
        assertThrows(DuplicateElementException.class, () -> builder.injectAllAt(0, IList.of("x", "x")));
        // The rejected calls left a, b, c, d. Removing a gives b, c, d, and absentAll drops b and
        // ignores z. Injecting at 0 gives x, y, c, d, and the reversing order gives d, c, y, x.
        IListSet<String> built = builder.extractAll(IList.of("a")).absentAll(IList.of("b", "z")).injectAllAt(0, IList.of("x", "y"))
                .order(IIntList.of(3, 2, 1, 0)).build();
        assertEquals("[d, c, y, x]", built.toString());
        assertThrows(IllegalStateException.class, () -> builder.inject("q"));
        assertThrows(IllegalStateException.class, builder::build);
    }
}
