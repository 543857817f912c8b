/*
 * Links two writable double solos both ways: whenever one is invalidated, its value is written
 * into the other, and destroy removes the two listeners.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WDouble;

final class DoubleSoloSync implements SoloSync {

    private final WDouble first;
    private final WDouble second;
    private final InvalidationListener firstToSecond;
    private final InvalidationListener secondToFirst;

    DoubleSoloSync(WDouble first, WDouble second) {
        this.first = first;
        this.second = second;
        firstToSecond = () -> second.set(first.get());
        secondToFirst = () -> first.set(second.get());
        // Seeds the first from the second before attaching listeners, so the second's value wins
        // and this first write cannot trigger firstToSecond.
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
