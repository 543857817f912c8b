/*
 * Mirrors two writable optional solos in both directions, copying values through getOrNull so that
 * null is passed along when a side is empty.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WOptional;

final class OptionalSoloSync<E> implements SoloSync {

    private final WOptional<E> first;
    private final WOptional<E> second;
    private final InvalidationListener firstToSecond;
    private final InvalidationListener secondToFirst;

    OptionalSoloSync(WOptional<E> first, WOptional<E> second) {
        this.first = first;
        this.second = second;
        firstToSecond = () -> second.set(first.getOrNull());
        secondToFirst = () -> first.set(second.getOrNull());
        // The initial sync runs from second to first before any listener is attached, so it does
        // not fire this pair; destroy detaches both with offInvalid.
        secondToFirst.handleInvalidated();
        first.onInvalid(firstToSecond);
        second.onInvalid(secondToFirst);
    }

    @Override
    public void destroy() {
        first.offInvalid(firstToSecond);
        second.offInvalid(secondToFirst);
    }

}
