/*
 * Checks the primitive iterables for int, long, double, byte and boolean. They chain views such as
 * filter, sorted, reversed and map, and end in terminals such as sum, min, max, count, reduce and
 * the match tests. The second test fixes what each terminal returns on an empty source and which
 * calls throw instead.
 */
package com.calnolio.base.collection.iterate;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class PrimitiveIterableTest
{
    @Test
    void primitiveChainsWithoutBoxing()
    {
        IntIterable ints = IntIterable.of(5, 3, 8, 1);
        StringBuilder peeked = new StringBuilder();
        // Filter keeps 5, 3, 8; sorted gives 3, 5, 8; reversed gives 8, 5, 3, which peek records;
        // adding 1 gives 9, 6, 4.
        assertEquals("9-6-4", ints.filter(i -> i > 2).sorted().reversed().peek(peeked::append).map(i -> i + 1)
                .mapToObject(Integer::toString).toString("-"));
        // Peek runs only for elements that reach it, and in the order of the reversed view.
        assertEquals("853", peeked.toString());
        // The product 5*3*8*1 is 120, not 0, so reduce's second argument is not its starting
        // value. The empty test below shows it is what reduce returns on no elements.
        assertEquals("17 1 8 4 120 17", ints.sum() + " " + ints.min() + " " + ints.max() + " " + ints.count() + " "
                + ints.reduce((a, b) -> a * b, 0) + " " + ints.mapToLong().sum());
        // The argument is added to the sum: 17 + 10 = 27.
        assertEquals(27, ints.sum(10));
        assertArrayEquals(new int[] { 5, 3, 8, 1 }, ints.toArray());
        // firstOrDefault returns the real first element, 5, because the source is not empty.
        assertEquals("true true true 5", ints.anyMatch(i -> i == 8) + " " + ints.allMatch(i -> i > 0) + " "
                + ints.noneMatch(i -> i > 8) + " " + ints.firstOrDefault(0));

        // Map negates each long in place order: 3, 1, 2 become -3, -1, -2.
        assertEquals("[1, 2, 3] [-3, -1, -2] 6 1 3 [L3]", LongIterable.of(3, 1, 2).sorted() + " " + LongIterable.of(3, 1, 2).map(l -> -l)
                + " " + LongIterable.of(3, 1, 2).sum() + " " + LongIterable.of(3, 1, 2).min() + " " + LongIterable.of(3, 1, 2).max()
                + " " + LongIterable.of(3).mapToObject(l -> "L" + l));
        LongIterable longs = LongIterable.of(5, 1, 3);
        // Filter keeps 5 and 3, and reversed gives 3, 5. The product 5*1*3 is 15, and
        // firstOrDefault ignores 9 because 5 is present.
        assertEquals("[3, 5] 15 3 5 false true", longs.filter(l -> l > 1).reversed() + " " + longs.reduce((a, b) -> a * b, 0) + " "
                + longs.count() + " " + longs.firstOrDefault(9) + " " + longs.noneMatch(l -> l == 3) + " " + longs.anyMatch(l -> l == 3));
        assertEquals("[1.0, 2.0, 3.5] [2.0, 1.0, 3.5] 6.5 [3.5]", DoubleIterable.of(3.5, 1, 2).sorted() + " "
                + DoubleIterable.of(3.5, 1, 2).reversed() + " " + DoubleIterable.of(3.5, 1, 2).sum() + " " + DoubleIterable.of(3.5, 1, 2).filter(d -> d > 3));
        // The boolean firstOrDefault(true) returns false, the real first element, so the default
        // only applies to an empty source.
        assertEquals("-1.0 3 2.5 [2, 3] false 2 true false", DoubleIterable.of(2.5, -1, 4).min() + " " + DoubleIterable.of(2.5, -1, 4).count()
                + " " + DoubleIterable.of(2.5, -1, 4).firstOrDefault(0) + " " + ByteIterable.of((byte) 1, (byte) 2, (byte) 3).filter(b -> b > 1)
                + " " + BooleanIterable.of(false, true).firstOrDefault(true) + " " + BooleanIterable.of(false, true).count() + " "
                + BooleanIterable.of(false, true).anyMatch(b -> b) + " " + BooleanIterable.of(false, true).noneMatch(b -> b));
        // Doubling 3, 1, -2 gives 6, 2, -4, and the cast keeps each result a byte.
        assertEquals("[-2, 1, 3] [6, 2, -4] 3 [B-2]", ByteIterable.of((byte) 3, (byte) 1, (byte) -2).reversed() + " "
                + ByteIterable.of((byte) 3, (byte) 1, (byte) -2).map(b -> (byte) (b * 2)) + " " + ByteIterable.of((byte) 3, (byte) 1, (byte) -2).count()
                + " " + ByteIterable.of((byte) -2).mapToObject(b -> "B" + b));
        // allMatch is false because false is one of the elements.
        assertEquals("[false, false, true] [false, false] false [Ztrue]", BooleanIterable.of(true, false, false).reversed() + " "
                + BooleanIterable.of(true, false, false).filter(b -> !b) + " " + BooleanIterable.of(true, false).allMatch(b -> b)
                + " " + BooleanIterable.of(true).mapToObject(b -> "Z" + b));
    }

    @Test
    void emptyIterablesGiveTheDefaults()
    {
        // On no elements, min and max give 0, max(7) gives 7 and sum(3) gives 3. allMatch and
        // noneMatch are true with nothing to test, and anyMatch is false.
        assertEquals("[] 0 0 7 3 9 true true false 0", IntIterable.of() + " " + IntIterable.of().min() + " " + IntIterable.of().max()
                + " " + IntIterable.of().max(7) + " " + IntIterable.of().sum(3) + " " + IntIterable.of().firstOrDefault(9) + " "
                + IntIterable.of().allMatch(i -> false) + " " + IntIterable.of().noneMatch(i -> true) + " " + IntIterable.of().anyMatch(i -> true)
                + " " + IntIterable.of().reversed().sorted().toArray().length);
        // All values are negative, so max gives -1, not 0. The argument of max(0) is ignored
        // because elements exist, and reduce on an empty source returns its second argument, 2.
        assertEquals("-1 -1 -1.0 2.0", IntIterable.of(-3, -1).max() + " " + LongIterable.of(-3, -1).max(0) + " "
                + DoubleIterable.of(-3, -1).max() + " " + DoubleIterable.of().reduce(Double::sum, 2));
        assertEquals("7 true [] []", ByteIterable.of().firstOrDefault((byte) 7) + " " + BooleanIterable.of().isEmpty() + " "
                + ByteIterable.of().reversed() + " " + LongIterable.of().filter(l -> true));
        assertThrows(NoSuchElementException.class, () -> IntIterable.of().first());
        assertThrows(NoSuchElementException.class, () -> LongIterable.of().first());
        assertThrows(NoSuchElementException.class, () -> DoubleIterable.of().first());
        assertThrows(NoSuchElementException.class, () -> ByteIterable.of().first());
        assertThrows(NoSuchElementException.class, () -> BooleanIterable.of().first());
        // A filter that drops every element leaves nothing, so the first next throws.
        assertThrows(NoSuchElementException.class, () -> DoubleIterable.of(1.0).filter(d -> d > 1).iterator().next());
    }
}
