/*
 * Decides whether two references might compare unequal at some later time. Identical references
 * never can, and a null paired with a non-null always might. Otherwise equals() decides only when
 * the second argument is DeeplyImmutable or of a listed immutable class.
 */
package com.calnolio.base.collection.sugar._internal;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.superjava.DeeplyImmutable;

import java.util.Objects;

public final class ObjectEquality {

    private ObjectEquality() {}

    public static <E> boolean mightDifferEventually(E x, E y) {
        if (x == y) {
            return false;
        }
        if (x == null || y == null) {
            return true;
        }
        if (isEventuallyEquatableByValue(y)) {
            return !Objects.equals(x, y);
        }
        // A mutable or unknown type counts as possibly differing, even if the two values are equal
        // now.
        return true;
    }

    // -------------------------------------------------------------------------------------

    private static boolean isEventuallyEquatableByValue(Object o) {
        return o instanceof DeeplyImmutable || immutableClasses.contains(o.getClass());
    }

    private static final ISet<Class<?>> immutableClasses = ISet.of(
            Class.class, String.class
    ,       Boolean.class
    ,       Byte.class, Short.class, Integer.class, Long.class
    ,       Float.class, Double.class
    ,       Character.class
    ,       Void.class
    );

}
