/*
 * Holds helpers shared by the set classes. The creator, injector and trimmer are the three
 * callbacks readSet passes to readSequence to build a HashSet. The two exception factories format
 * element messages. equals and hashCode define content equality for RSet, matching java.util.Set's
 * rules.
 */
package com.calnolio.base.collection.set._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.set.RSet;
import com.calnolio.base.scotty.underthehood.ValueReader;
import com.calnolio.base.sugar.DuplicateElementException;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class InternalSetSugar {
    public static final ValueReader.Creator<HashSet<Object>> SET_CREATOR =
            i -> i == -1 ? new HashSet<>() : new HashSet<>(i);
    /**
     * The position i is ignored. A repeated element is absorbed by HashSet.add, so the set can end
     * up smaller than the count read.
     */
    public static final ValueReader.SequenceInjector<HashSet<Object>, Object> SET_INJECTOR = (s, i, e) -> {
        s.add(e);
        return s;
    };
    /**
     * Returns the set unchanged, ignoring n.
     */
    public static final ValueReader.Trimmer<HashSet<Object>> SET_TRIMMER = (a, n) -> a;

    private InternalSetSugar() {}

    public static DuplicateElementException newDuplicateElementException(@NotNull Object e) {
        return new DuplicateElementException("element '" + e + "' already present");
    }

    static NoSuchElementException newNoSuchElementException(@NotNull Object e) {
        return new NoSuchElementException("element " + e + " not present");
    }

    /**
     * Two sets are equal when their sizes match and this set contains every element of the other,
     * whether the other is a JDK Set or an RSet. For example, {1, 2} equals the JDK set {2, 1},
     * because the sizes are both 2 and containsAll succeeds.
     */
    public static boolean equals(RSet<?> m, Object obj) {
        if (obj == m) return true;
        if (obj instanceof Set) {
            Set<?> c = (Set<?>) obj;
            return c.size() == m.size() && ((RSet<Object>) m).containsAll(ObjectIterable.of(c));
        }
        if (obj instanceof RSet) {
            RSet<?> c = (RSet<?>) obj;
            return c.size() == m.size() && ((RSet<Object>) m).containsAll(c);
        }
        return false;
    }

    /**
     * The hash is the sum of element hashes, so order does not matter and it agrees with
     * java.util.Set.hashCode; for example, {1, 2} hashes to 3.
     */
    public static int hashCode(RSet<?> m) {
        int ret = 0;
        for (var it = m.iterator(); it.hasNext();) {
            ret += it.next().hashCode();
        }
        return ret;
    }

}
