/*
 * Keeps two writable boolean solos equal: an invalidation listener on each copies its truth value
 * into the other, until destroy detaches both listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WBoolean;

final class BooleanSoloSync implements SoloSync {

    private final WBoolean first;
    private final WBoolean second;
    private final InvalidationListener firstToSecond;
    private final InvalidationListener secondToFirst;

    BooleanSoloSync(WBoolean first, WBoolean second) {
        this.first = first;
        this.second = second;
        firstToSecond = () -> second.set(first.isTrue());
        secondToFirst = () -> first.set(second.isTrue());
        // The second value wins at the start; copying before the listeners attach keeps this copy
        // from reaching either listener of this sync.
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
