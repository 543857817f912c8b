package com.calnolio.base.collection.sugar._internal;

import com.calnolio.base.collection.set.ISet;
import com.calnolio.base.superjava.DeeplyImmutable;

import java.util.Objects;

/**
 * Cheap check whether two objects might not be equal. Only identical objects, or equal objects that are
 * {@link DeeplyImmutable} or of a well-known immutable JDK type, are reported as definitely equal.
 */
public final class ObjectEquality {
    private ObjectEquality() {}

    private static final ISet<Class<?>> immutableClasses =
            ISet.of(Class.class, String.class, Boolean.class, Byte.class, Short.class, Integer.class,
                    Long.class, Float.class, Double.class, Character.class, Void.class);

    /**
     * @return true iff objects o1 and o2 might not be equal; false iff o1 and o2 are definitely equal
     */
    public static <E> boolean mightDifferEventually(E o1, E o2) {
        if (o1 == o2) {
            return false;
        } else if (o2 == null || o1 == null) {
            return true;
        } else if (!(o2 instanceof DeeplyImmutable) && !immutableClasses.contains(o2.getClass())) {
            // may differ forever
            return true;
        } else {
            return !Objects.equals(o1, o2);
        }
    }
}
