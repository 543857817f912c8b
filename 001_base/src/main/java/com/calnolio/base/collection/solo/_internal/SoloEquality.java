/*
 * Compares two solos by their current values, read through RSoloValueAccess.getOrNull, ignoring
 * everything else about them.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RSolo;

import java.util.Objects;

/** Equality helper for {@link RSolo} values. */
final class SoloEquality {

    private SoloEquality() {}

    static boolean equalsSolo(RSolo thiz, Object other) {
        // A null or non-solo other gives false; two empty solos are equal.
        if (other instanceof RSolo that) {
            return Objects.equals(
                    RSoloValueAccess.getOrNull(thiz),
                    RSoloValueAccess.getOrNull(that));
        }
        return false;
    }

}
