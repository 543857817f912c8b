/*
 * Ties two writable long solos together through a pair of invalidation listeners, each copying its
 * source's value into the other solo.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WLong;

final class LongSoloSync implements SoloSync {

    private final WLong first;
    private final WLong second;
    /**
     * Held as fields so destroy can pass the identical listener instances to offInvalid.
     */
    private final InvalidationListener firstToSecond;
    private final InvalidationListener secondToFirst;

    LongSoloSync(WLong first, WLong second) {
        this.first = first;
        this.second = second;
        firstToSecond = () -> second.set(first.get());
        secondToFirst = () -> first.set(second.get());
        // The second's value is copied first, before any listener is registered.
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
