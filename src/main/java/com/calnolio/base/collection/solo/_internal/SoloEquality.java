/*
 * Two Solo holders are equal when both are RSolo and their getOrNull values match by
 * Objects.equals; anything else, including null, is unequal.
 */
package com.calnolio.base.collection.solo._internal;

import com.calnolio.base.collection.solo.RSolo;

import java.util.Objects;

final class SoloEquality {
	private SoloEquality() {}

	static boolean sameValue(final RSolo solo, final Object o) {
		if (o instanceof RSolo) {
			final RSolo other = (RSolo)o;
			return Objects.equals(RSoloValueAccess.getOrNull(solo), RSoloValueAccess.getOrNull(other));
		}
		return false;
	}
}
