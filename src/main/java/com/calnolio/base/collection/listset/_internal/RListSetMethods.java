package com.calnolio.base.collection.listset._internal;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list._internal._object.RListMethods;
import com.calnolio.base.collection.set._internal.RSetMethods;

import org.jetbrains.annotations.NotNull;

/** Mix-in for all methods that need to be present in both {@link IListSet} and {@link WListSet}.
    <p>
    This type and all its methods must not be used in application code.
    </p>
*/
public interface RListSetMethods<E> extends RListMethods<E>, RSetMethods<E> {

    // fully inherited from List method spec
    @Override
    default boolean contains(@NotNull E elem) {
        return RListMethods.super.contains(elem);
    }

    // fully inherited from List method spec
    @Override
    default boolean containsAll(@NotNull ObjectIterable<? extends E> elems) {
        return RListMethods.super.containsAll(elems);
    }

    // exists in both ListMethods and SetMethods with same semantics, method spec inherited from List.
    @Override
    int indexOf(@NotNull E elem);
}
