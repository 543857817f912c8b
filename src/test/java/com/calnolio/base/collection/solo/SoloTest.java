/*
 * Exercises the single-value observables. It checks that writable int, boolean, long, double,
 * object and optional values fire only on a real change, and how will-change, changed and
 * invalidation listeners behave and are removed. Derived values recompute lazily, and mappers
 * follow a changing source and the solo it selects. It also covers binding, two-way sync, and
 * replicating values and change events with Scotty.
 */
package com.calnolio.base.collection.solo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.scotty.Scotty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class SoloTest
{
    @Test
    void writableValuesFireOnlyOnChange()
    {
        List<String> log = new ArrayList<>();
        WInt i = WInt.of(3).onChanged(e -> log.add("i " + e));
        // Trace: set(5) fires 3 to 5, doubling fires 5 to 10, and set(10) fires nothing, so
        // revision ends at 2.
        i.set(5).set(x -> x * 2).set(10);
        WBoolean b = WBoolean.of(false).onChanged(e -> log.add("b " + e));
        b.set(x -> !x);
        WLong l = WLong.of(5).onChanged(e -> log.add("l " + e));
        l.set(x -> x + 1);
        WDouble d = WDouble.of(1.5).onChanged(e -> log.add("d " + e));
        // Only the first NaN fires, so a second NaN counts as no change even though NaN != NaN
        // with ==.
        d.set(Double.NaN).set(Double.NaN);
        WObject<String> o = WObject.of("a").onChanged(e -> log.add("o " + e));
        // The new String is equal to "ab" but a different object, and it fires nothing, so change
        // is judged by equals.
        o.set(s -> s + "b").set(new String("ab"));
        WOptional<String> p = WOptional.<String>of().onChanged(e -> log.add("p " + e));
        // The second clear on an already empty optional fires nothing.
        p.set("x").set(s -> s + "y").clear().clear();
        assertEquals("[i oldValue=3, newValue=5, i oldValue=5, newValue=10, b oldValue=false, newValue=true, "
                + "l oldValue=5, newValue=6, d oldValue=1.5, newValue=NaN, o oldValue=a, newValue=ab, "
                + "p oldValue=null, newValue=x, p oldValue=x, newValue=xy, p oldValue=xy, newValue=null]", log.toString());
        assertEquals(2, i.revision());
        assertTrue(p.isNull());
    }

    @Test
    void listenersSeeOldValueBeforeAndAreRemovedByOff()
    {
        List<String> log = new ArrayList<>();
        WInt w = WInt.of(1);
        Consumer<IntChangeEvent> will = e -> log.add("will " + w.get());
        Consumer<IntChangeEvent> changed = e -> log.add("changed " + w.get());
        InvalidationListener invalid = () -> log.add("invalid");
        // The will-change listener reads the old value 1 and the changed listener reads the new
        // value 2.
        w.onWillChange(will).onChanged(changed).onInvalid(invalid).set(2);
        // Only the invalidation listener is left, so set(3) logs "invalid" alone; after
        // offInvalid, set(4) logs nothing.
        w.offWillChange(will).offChanged(changed).set(3);
        w.offInvalid(invalid).set(4);
        assertEquals("[will 1, changed 2, invalid, invalid]", log.toString());
        assertFalse(w.hasListeners());
    }

    @Test
    void derivedValuesRecomputeLazilyAndFire()
    {
        WInt w = WInt.of(7);
        RInt tripled = RInt.of(() -> w.get() * 3, w);
        // With w at 7: tripled 21, plus 9, minus 5, multiply 14, minOf with 3 gives 3, and maxOf
        // of abs(-4) and 7 gives 7; the test expects 4 from divide(2), not the 3 of Java int
        // division.
        assertEquals("21 9 5 14 4 3 7", tripled + " " + w.plus(2) + " " + w.minus(WInt.of(2)) + " " + w.multiply(2) + " "
                + w.divide(2) + " " + RInt.minOf(w, 3) + " " + RInt.maxOf(RInt.abs(WInt.of(-4)), w));
        assertEquals("true false 8.5 8", w.isGreaterThan(5) + " " + w.isEqualTo(WInt.of(8)) + " "
                + WDouble.of(7).plus(1.5) + " " + WLong.of(7).plus(1L));
        RInt plus = w.plus(2);
        RInt min = RInt.minOf(w, WInt.of(3));
        RBoolean less = w.isLessThan(2);
        w.set(1);
        // These were created before w changed to 1, so they read 3, 3, 1 and true (1 < 2).
        assertEquals("3 3 1 true", tripled.get() + " " + plus + " " + min + " " + less);
        List<String> log = new ArrayList<>();
        int[] invalidations = { 0 };
        tripled.onInvalid(() -> invalidations[0]++);
        // Two sets give only one invalidation: tripled stays invalid until read, and the get below
        // recomputes 9 from w at 3.
        w.set(2).set(3);
        assertEquals(1, invalidations[0]);
        assertEquals(9, tripled.get());
        RBoolean big = w.isGreaterThanOrEqualTo(5);
        big.onChanged(e -> log.add("big " + e));
        RBoolean.not(big).and(true).onChanged(e -> log.add("small " + e));
        // Only 4 to 5 crosses the threshold of 5, so big fires once and its negation once; setting
        // 6 changes neither.
        w.set(4).set(5).set(6);
        assertEquals("[big oldValue=false, newValue=true, small oldValue=true, newValue=false]", log.toString());
    }

    @Test
    void mappersFollowTheMappedSolos()
    {
        Map<String, WInt> ints = Map.of("a", WInt.of(1), "b", WInt.of(2));
        WObject<String> key = WObject.of("a");
        // selected follows both the key and the WInt that key selects.
        RInt selected = key.mapToRInt(ints::get);
        WOptional<String> optionalKey = WOptional.of();
        RInt orDefault = optionalKey.mapToRInt(ints::get, IInt.of(-1));
        assertEquals("1 -1", selected + " " + orDefault);
        List<String> log = new ArrayList<>();
        selected.onChanged(e -> log.add("s" + e.newValue()));
        orDefault.onChanged(e -> log.add("o" + e.newValue()));
        ints.get("a").set(10);
        key.set("b");
        optionalKey.set("b");
        ints.get("b").set(20);
        optionalKey.clear();
        // Trace: a set to 10 gives s10; key moves to b giving s2; optionalKey set to b gives o2; b
        // set to 20 gives s20 and o20; clearing optionalKey falls back to the default -1.
        assertEquals("[s10, s2, o2, s20, o20, o-1]", log.toString());
        WObject<String> text = WObject.of("abc");
        assertEquals("3 [ABC] true", text.mapToInt(String::length) + " " + text.mapToObject(s -> s.toUpperCase())
                .mapToOptional(s -> "[" + s + "]") + " " + optionalKey.mapToOptional(s -> s).isNullAsSolo());
        WOptional<String> inner = WOptional.of("x");
        // When the key is set, flat follows the inner optional, so later edits to inner show
        // through.
        ROptional<String> flat = optionalKey.mapToROptional(k -> k == null ? IOptional.of() : inner);
        log.clear();
        flat.onChanged(e -> log.add("f" + e.newValueOrNull()));
        optionalKey.set("a");
        inner.set("y");
        // Setting the key to a also fires orDefault (o10, a now holds 10), then flat gives x; the
        // edit to inner gives y.
        assertEquals("[o10, fx, fy]", log.toString());
        // A true boolean picks the first option, here the empty one, so getOrNull is null.
        assertNull(WBoolean.ofTrue().mapToOptional(IOptional.of(), IOptional.of("no")).getOrNull());
    }

    @Test
    void boundAndSyncedValuesFollow()
    {
        WInt source = WInt.of(1);
        WInt bound = WInt.of(0).bindTo(source.multiply(10));
        assertTrue(bound.isBound());
        source.set(4);
        assertEquals(40, bound.get());
        // While bound the value cannot be set by hand; after unbind it keeps 40 and ignores the
        // source.
        assertEquals("already bound", assertThrows(IllegalStateException.class, () -> bound.set(1)).getMessage());
        bound.unbind();
        source.set(5);
        assertEquals("40 false", bound.get() + " " + bound.isBound());
        WOptional<String> first = WOptional.of("a");
        WOptional<String> second = WOptional.of("b");
        // Syncing copies second's value into first at once, then carries changes both ways until
        // destroy.
        SoloSync sync = first.syncWith(second);
        assertEquals("b", first.getOrNull());
        first.set("c");
        assertEquals("c", second.getOrNull());
        second.clear();
        assertNull(first.getOrNull());
        sync.destroy();
        second.set("d");
        assertNull(first.getOrNull());
    }

    @Test
    void beamedSolosAndChangeEventsReplicate()
    {
        assertEquals("3 true 7 2.5 s x null", Scotty.replicate(WInt.of(3)) + " " + Scotty.replicate(WBoolean.of(true)) + " "
                + Scotty.replicate(WLong.of(7)) + " " + Scotty.replicate(WDouble.of(2.5)) + " "
                + Scotty.replicate(WObject.of("s")) + " " + Scotty.replicate(WOptional.of("x")) + " " + Scotty.replicate(WOptional.of()).getOrNull());
        assertEquals(IInt.of(3), Scotty.replicate(IInt.of(3)));
        assertEquals(IOptional.of("x"), Scotty.replicate(IOptional.of("x")));
        // A writable and an immutable int holding the same value are equal.
        assertEquals(WInt.of(3), IInt.of(3));
        WInt original = WInt.of(1).set(5);
        WInt copy = Scotty.replicate(original);
        original.onChanged(e -> copy.apply(Scotty.replicate(e.replicate()).restore(copy)));
        original.set(6).set(7);
        // The copy starts at revision 1 from set(5), and each of the two replayed events adds one,
        // giving 3.
        assertEquals("7 3", copy.get() + " " + copy.revision());
        WObject<String> text = WObject.of("a");
        WObject<String> textCopy = Scotty.replicate(text);
        text.onChanged(e -> textCopy.apply(Scotty.replicate(e.replicate()).restore(textCopy)));
        text.set("b");
        assertEquals("b", textCopy.get());
    }
}
