/*
 * Checks that the immutable lists equal their writable and JDK counterparts of the same elements,
 * both ways and with matching hash codes. The empty, single and array-backed forms each follow the
 * same index, first, last and containsAll rules. The builders fill and rearrange a list, then
 * reject any use after build.
 */
package com.calnolio.base.collection.list;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.set.ISet;

import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class ImmutableListTest
{
    /**
     * Equality is checked in both directions, because equals must hold whichever side is the
     * receiver, and equal objects need equal hash codes.
     */
    private static void assertEqualBothWays(Object a, Object b)
    {
        assertEquals(a, b);
        assertEquals(b, a);
        assertEquals(a.hashCode(), b.hashCode());
    }

    @Test
    void everyFormEqualsWritableAndJavaListsOfTheSameElements()
    {
        // Empty, one-element and two-element lists are checked separately so that each form is
        // tested.
        assertEqualBothWays(IList.of(), WList.of());
        assertEqualBothWays(IList.of("a"), WList.of("a"));
        assertEqualBothWays(IList.of("a", "b"), WList.of("a", "b"));
        // The hash code matches the JDK List hash, so the two can share hash-based collections.
        assertEquals(List.of("a", "b").hashCode(), IList.of("a", "b").hashCode());
        assertEquals(IList.of("a", "b"), List.of("a", "b"));
        assertNotEquals(IList.of("a", "b"), IList.of("b", "a"));
        // A list never equals a set, even with the same single element.
        assertFalse(IList.of("a").equals(ISet.of("a")));
        assertEqualBothWays(ILongList.of(1, 2), WLongList.of(1, 2));
        assertEqualBothWays(ILongList.of(5), WLongList.of(5));
        assertEqualBothWays(IDoubleList.of(1.5, 2), WDoubleList.of(1.5, 2));
        assertEqualBothWays(IDoubleList.of(), WDoubleList.of());
        assertEqualBothWays(IByteList.of((byte) 1, (byte) -2), WByteList.of((byte) 1, (byte) -2));
        assertEqualBothWays(IBooleanList.of(true), WBooleanList.of(true));
        assertEqualBothWays(IBooleanList.of(true, false), WBooleanList.of(true, false));
        // Int and long lists with the same numbers are still unequal.
        assertNotEquals(IIntList.of(1, 2), ILongList.of(1, 2));
    }

    @Test
    void emptySingleAndArrayFormsKeepTheListRules()
    {
        String[] source = { "a", "b" };
        IList<String> two = IList.of(source);
        // Changing the source array after of leaves the list as a, b, so the list keeps its own
        // copy.
        source[0] = "z";
        IList<String> one = IList.of("a");
        IList<String> none = IList.of();
        // indexOf gives -1 for a missing element, including on the empty list.
        assertEquals("[a, b] 1 -1 b a a 0 -1", two + " " + two.indexOf("b") + " " + two.indexOf("z") + " " + two.last() + " "
                + one.first() + " " + one.last() + " " + one.indexOf("a") + " " + none.indexOf("a"));
        assertArrayEquals(new String[] { "a" }, one.toArray(String.class));
        // containsAll of an empty list is true even on an empty list, and it ignores order: b, a
        // are both in two.
        assertEquals("true true false true", none.containsAll(IList.of()) + " " + one.containsAll(IList.of()) + " "
                + one.containsAll(IList.of("a", "b")) + " " + two.containsAll(IList.of("b", "a")));
        assertThrows(IndexOutOfBoundsException.class, () -> two.get(2));
        assertThrows(IndexOutOfBoundsException.class, () -> one.get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> none.get(0));
        assertThrows(NoSuchElementException.class, none::last);
        assertThrows(NoSuchElementException.class, none::first);

        int[] ints = { 1, 2 };
        IIntList intList = IIntList.of(ints);
        // The int array is copied the same way, so the later write of 9 does not show in the list.
        ints[0] = 9;
        assertEquals("[1, 2] 2 [7, 8] [] [3]", intList + " " + intList.last() + " " + IIntList.of(ObjectIterable.of(7, 8).filter(i -> true))
                + " " + IIntList.of(ObjectIterable.of()) + " " + ILongList.of(ObjectIterable.of(3L).filter(l -> true)));
        assertThrows(IndexOutOfBoundsException.class, () -> IIntList.of(1).get(1));
        assertThrows(IndexOutOfBoundsException.class, () -> IDoubleList.of().get(0));
        assertThrows(NoSuchElementException.class, () -> IIntList.of().last());
        assertThrows(IndexOutOfBoundsException.class, () -> IByteList.of((byte) 1, (byte) 2).get(2));
    }

    @Test
    void buildersMakeTheListsAndAreDoneAfterBuild()
    {
        // ILongListBuilder injects 9, then two values from offset 0, giving 9, 1, 2, and sort
        // makes 1, 2, 9. ofSize(2) starts with two zeros. In the boolean case, offset 1 and length
        // 2 add false, true after the first true.
        assertEquals("[1, 2, 9] [4, 0] [0.5, 1.0, 2.0] [0.0, 3.0] [9, 1, 2] [0, 4] [true, false, true] [false, true]",
                ILongListBuilder.of().inject(9).inject(new long[] { 1, 2, 3 }, 0, 2).sort().build() + " "
                + ILongListBuilder.ofSize(2).replaceAt(0, 4).build() + " "
                + IDoubleListBuilder.of().inject(2).inject(new double[] { 1, 0.5 }, 0, 2).sort().build() + " "
                + IDoubleListBuilder.ofSize(2).replaceAt(1, 3).build() + " "
                + IByteListBuilder.of().inject((byte) 9).inject(new byte[] { 1, 2, 3 }, 0, 2).build() + " "
                + IByteListBuilder.ofSize(2).replaceAt(1, (byte) 4).build() + " "
                + IBooleanListBuilder.of().inject(true).inject(new boolean[] { true, false, true }, 1, 2).build() + " "
                + IBooleanListBuilder.ofSize(2).replaceAt(1, true).build());
        // a, b, c, d loses indices 0 and 2 to give b, d. Injecting at 1 gives b, x, y, d.
        // Reordering with 3, 2, 1, 0 gives d, y, x, b, and extractIf removes x.
        assertEquals("[d, y, b] [] [q]", IListBuilder.<String>of().inject("a", "b", "c", "d").extractAllAt(IIntList.of(0, 2))
                .injectAllAt(1, IList.of("x", "y")).order(IIntList.of(3, 2, 1, 0)).extractIf("x"::equals).build() + " "
                + IListBuilder.<String>of().build() + " " + IListBuilder.<String>ofInitialCapacity(4).inject("q").build());

        IListBuilder<String> builder = IListBuilder.<String>of().inject("a");
        IList<String> built = builder.build();
        // After build the builder refuses any further change and a second build; the list it
        // already returned stays valid.
        assertEquals("list is build", assertThrows(IllegalStateException.class, () -> builder.inject("b")).getMessage());
        assertThrows(IllegalStateException.class, builder::build);
        assertEquals(IList.of("a"), built);
        // The primitive builders follow the same rule after build.
        IIntListBuilder ints = IIntListBuilder.of();
        ints.build();
        assertThrows(IllegalStateException.class, () -> ints.inject(1));
        ILongListBuilder longs = ILongListBuilder.of();
        longs.build();
        assertThrows(IllegalStateException.class, longs::build);
    }
}
