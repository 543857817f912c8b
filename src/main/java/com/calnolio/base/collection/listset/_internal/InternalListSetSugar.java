/*
 * Supplies the creator, injector and trimmer callbacks that a ValueReader uses to rebuild a
 * WListSetImpl from a sequence it reads.
 */
package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.scotty.underthehood.ValueReader;

public final class InternalListSetSugar {

    public static final ValueReader.Creator<WListSetImpl<Object>> LIST_SET_CREATOR =
            sizeIfKnown -> (sizeIfKnown == -1
                ? new WListSetImpl<>()
                : new WListSetImpl<>(sizeIfKnown));

    public static final ValueReader.SequenceInjector<WListSetImpl<Object>, Object> LIST_SET_INJECTOR =
        (set, index, elem) -> {
            set.inject(elem);
            return set;
        };

    public static final ValueReader.Trimmer<WListSetImpl<Object>> LIST_SET_TRIMMER =
            (set, newSize) -> {
                set.trimToSize();
                return set;
            };

    private InternalListSetSugar() {
    }
}
