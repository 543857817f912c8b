/*
 * Tests IoIterable views built over JDK streams and plain iterables: chained views over a stream
 * source that can be iterated only once, how closing reaches the sources, terminal operations, and
 * how exceptions thrown inside views surface. Stream onClose hooks write to an AtomicBoolean or a
 * list, so each test can see exactly when closing reached a source.
 */
package com.calnolio.base.io.sugar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.io.JdkIoBridge;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class IoIterableTest
{
    @Test
    void streamIsIteratedOnceAndClosedWithTheView() throws IOException
    {
        AtomicBoolean closed = new AtomicBoolean();
        IoIterable<String> upper;
        // Closing lines at the end of the try block runs the stream's onClose hook. The derived
        // view upper shares that one-shot source, so asking it for a new iterator afterwards
        // throws.
        try (IoIterable<String> lines = JdkIoBridge.asYdkIoIterable(Stream.of("x", "y", "z").onClose(() -> closed.set(true))))
        {
            upper = lines.filter(l -> !l.equals("y")).map(String::toUpperCase);
            assertEquals("<X|Z>", upper.toString("<", "|", ">"));
        }
        assertTrue(closed.get());
        assertEquals("can't be reused", assertThrows(IllegalStateException.class, upper::iterator).getMessage());

        closed.set(false);
        // Closing a view that was never iterated still closes the underlying stream.
        JdkIoBridge.asYdkIoIterable(Stream.of("q").onClose(() -> closed.set(true))).skip(1).close();
        assertTrue(closed.get());

        List<String> closedInner = new ArrayList<>();
        // Each inner iterable records its word when closed. Full iteration closes the inners for a
        // and b. Reading one element and then closing closes only c's inner; d's inner is never
        // created.
        IoFunction<String, IoIterable<String>> twice = w -> JdkIoBridge.asYdkIoIterable(Stream.of(w, w).onClose(() -> closedInner.add(w)));
        assertEquals("[a, a, b, b]", IoIterable.of(ObjectIterable.of("a", "b")).flatMap(twice).toString());
        IoIterator<String> early = IoIterable.of(ObjectIterable.of("c", "d")).flatMap(twice).iterator();
        early.next();
        early.close();
        assertEquals("[a, b, c]", closedInner.toString());
    }

    @Test
    void viewsAndTerminals() throws IOException
    {
        ObjectIterable<String> words = ObjectIterable.of("b", "a", "c", "a");
        // reversed gives [a, c, a, b], mapWithIndex prefixes the zero-based index, and mapOrSkip
        // drops the two a's because they map to null.
        assertEquals("[a, a, b, c] [a, c, a, b] [b, a] [a] [0b, 1a, 2c, 3a] [b!, c!]",
                IoIterable.of(words).sorted(Comparator.naturalOrder()) + " " + IoIterable.of(words).reversed() + " "
                        + IoIterable.of(words).limit(2) + " " + IoIterable.of(words).skip(3) + " "
                        + IoIterable.of(words).mapWithIndex((i, w) -> i + w) + " "
                        + IoIterable.of(words).mapOrSkip(w -> w.equals("a") ? null : w + "!"));
        assertEquals("[h, b, b, t] [b, b, y]", IoIterable.of(ObjectIterable.of("b")).flatMap(w -> IoIterable.of(ObjectIterable.of(w, w)))
                .headedBy("h").followedBy("t") + " " + IoIterable.of(ObjectIterable.of("b", "b")).followedBy(IoIterable.of(ObjectIterable.of("y"))));
        // reduce folds left from the identity; on an empty source it returns the identity
        // unchanged, "id".
        assertEquals("baca", IoIterable.of(words).reduce((x, y) -> x + y, ""));
        assertEquals("id", IoIterable.of(ObjectIterable.<String>of()).reduce((x, y) -> x + y, "id"));
        StringBuilder seen = new StringBuilder();
        // peek runs before the terminal consumer for each element, so the appends interleave as
        // b0a1c2a3.
        IoIterable.of(words).peek(seen::append).forEachWithIndex((i, w) -> seen.append(i));
        assertEquals("b0a1c2a3", seen.toString());

        IoIterator<String> it = IoIterable.of(words).iterator();
        it.next();
        // Mapping a partly consumed iterator continues from its current position, so the first b
        // is missing.
        assertEquals("[A, C, A]", it.map(String::toUpperCase).toString());

        // An UncheckedIOException thrown inside map reaches the caller of forEach as its
        // IOException cause, with the message boom.
        assertEquals("boom", assertThrows(IOException.class, () -> IoIterable.of(words)
                .map(w -> { throw new UncheckedIOException(new IOException("boom")); }).forEach(w -> { })).getMessage());
        assertThrows(IllegalArgumentException.class, () -> IoIterable.of(words).limit(-1).iterator());
        // headedBy on an empty source yields only h, so the second next throws
        // NoSuchElementException.
        IoIterator<String> last = IoIterable.of(ObjectIterable.<String>of()).headedBy("h").iterator();
        last.next();
        assertThrows(NoSuchElementException.class, last::next);
    }
}
