/*
 * Binds two writable object solos of one element type in both directions: invalidating either one
 * copies its value into the other.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.InvalidationListener;
import com.calnolio.base.collection.solo.SoloSync;
import com.calnolio.base.collection.solo.WObject;

final class ObjectSoloSync<E> implements SoloSync {

    private final WObject<E> first;
    private final WObject<E> second;
    private final InvalidationListener firstToSecond;
    private final InvalidationListener secondToFirst;

    ObjectSoloSync(WObject<E> first, WObject<E> second) {
        this.first = first;
        this.second = second;
        firstToSecond = () -> second.set(first.get());
        secondToFirst = () -> first.set(second.get());
        // Runs once before registration, so both start out holding the second's value; destroy
        // later removes both registered listeners.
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
